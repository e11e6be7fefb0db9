/*
 * Callbacks from a bounty card: an action picked on the bounty, a tap on a user, and a tap on the
 * bounty itself.
 */
package co.fenlafen.android.bounty;

import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.HolderHelper;

/**
 * Listener of bounty cards.
 */
public interface OnBountyActionListener {
    /**
     * origin may be null, as it is when the action comes from the more-options dialog rather than
     * from a card.
     */
    void onBountyActionSelected(BountyAction action, Bounty bounty, @Nullable BountyHolder origin);

    void onUserSelected(HolderHelper holder, User user);

    void onBountySelected(HolderHelper holder, Bounty bounty);
}
