/*
 * Implements OnBountyActionListener with empty methods, for a host where card taps, user taps and
 * actions should have no effect.
 */
package co.fenlafen.android.bounty;

import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.HolderHelper;

/**
 * Card actions that do nothing.
 */
public class NoopBountyActionListener implements OnBountyActionListener {
    @Override
    public void onBountyActionSelected(BountyAction action, Bounty bounty, @Nullable BountyHolder origin) {
    }

    @Override
    public void onUserSelected(HolderHelper holder, User user) {
    }

    @Override
    public void onBountySelected(HolderHelper holder, Bounty bounty) {
    }
}
