/*
 * Handles what a user does on a bounty card. An action runs only if it needs no op or OpManager
 * allows its op, and the optional secondary listener is told of every action afterwards, whether
 * or not it ran. onBountyMoreOptions builds the list of actions the bounty and ops allow, shows it
 * as a dialog, and sends the pick back into onBountyActionSelected.
 */
package co.fenlafen.android.bounty;

import android.widget.Toast;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ReorderBountiesDialogFragment;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.HolderHelper;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard handling of card actions: open, bookmark, share, dismiss, chat with the author,
 * reorder a bundle; a secondary listener is told of every action after.
 */
public class DefaultBountyActionListener implements OnBountyActionListener {
    private final BaseActivity activity;
    private final DisplayContext displayContext;
    /**
     * Optional and may stay null; when set, it is called after this listener's own handling.
     */
    private OnBountyActionListener secondary;

    public DefaultBountyActionListener(BaseActivity activity, DisplayContext displayContext) {
        this.activity = activity;
        this.displayContext = displayContext;
    }

    public void setListener(OnBountyActionListener secondary) {
        this.secondary = secondary;
    }

    @Override
    public void onBountyActionSelected(BountyAction action, Bounty bounty, @Nullable BountyHolder origin) {
        // An action with no op always runs; for any other, OpManager decides.
        if (action.getOp() == null || OpManager.isAllowed(action.getOp())) {
            switch (action) {
                case BOOKMARK:
                    Services.get().getBountyService().bookmark(bounty);
                    Salute.info(activity, R.string.msg_bookmarked, Toast.LENGTH_SHORT).show();
                    break;
                case SHARE:
                    AppUtil.sendShare(activity, bounty);
                    break;
                case DISMISS:
                    Services.get().getBountyService().dismiss(bounty);
                    break;
                case CHAT:
                // CHAT and MESSAGE both open the private chat with the author, and do nothing when
                // the bounty has no author.
                case MESSAGE:
                    if (bounty.getAuthor() != null) {
                        ChatActivity.navigateToBountyPrivateChat(activity, null, bounty.getAuthor(), bounty, null);
                    }
                    break;
                case REORDER:
                    ReorderBountiesDialogFragment.newInstance(bounty)
                            .show(activity.getSupportFragmentManager(), "reorder");
                    break;
                // Other actions do nothing here but still reach the secondary listener.
                default:
                    break;
            }
        }
        // This is outside the op check, so the secondary listener hears even about actions that
        // were not allowed.
        if (secondary != null) secondary.onBountyActionSelected(action, bounty, origin);
    }

    @Override
    public void onUserSelected(HolderHelper holder, User user) {
        BaseProfileActivity.navigate(activity, holder.getUserAnimatedView(), user);
    }

    @Override
    public void onBountySelected(HolderHelper holder, Bounty bounty) {
        BountyUtils.handleBountyTap(activity, bounty);
    }

    /**
     * The actions that the user's ops allow on the bounty, to pick from.
     */
    public void onBountyMoreOptions(Bounty bounty) {
        List<BountyAction> actions = new ArrayList<>();
        // The candidates are tried in this order, and the dialog keeps the same order.
        for (BountyAction action : new BountyAction[]{BountyAction.SHARE, BountyAction.BOOKMARK, BountyAction.CHAT,
                BountyAction.REORDER, BountyAction.DISMISS}) {
            // REORDER is offered only for an outbound bounty whose type is a bundle.
            if (action == BountyAction.REORDER && !(bounty.isOutbound() && bounty.getTypeAsEnum().isBundle())) continue;
            // CHAT is offered only for an inbound bounty that has an author. An inbound,
            // non-bundle bounty with an author and all ops allowed gives Share, Bookmark, Chat,
            // Dismiss.
            if (action == BountyAction.CHAT && (bounty.isOutbound() || bounty.getAuthor() == null)) continue;
            if (action.getOp() == null || OpManager.isAllowed(action.getOp())) actions.add(action);
        }
        List<String> labels = new ArrayList<>();
        // labels is filled in the same order as actions, so the dialog's index which picks the
        // matching action.
        for (BountyAction action : actions) labels.add(BountyUtils.getLabel(activity, action));
        new MaterialDialog.Builder(activity)
                .items(labels)
                .itemsCallback((dialog, view, which, text) -> onBountyActionSelected(actions.get(which), bounty, null))
                .show();
    }
}
