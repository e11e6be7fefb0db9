/*
 * Maps cards to RecyclerView view types, creates the matching holders and binds cards to them, for
 * an adapter that hands these three steps over. The view type is the card type's ordinal, and
 * getViewHolder turns it back into a card type. Cards with no content get the HIDDEN type and a
 * zero-height row. One resource cache and one action listener, built from the activity and the
 * display context, are shared by every holder. When a current bounty is given, sub-bounties take
 * its outbound flag before binding.
 */
package co.fenlafen.android.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyHolder;
import co.fenlafen.android.bounty.DefaultBountyActionListener;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.databinding.ContestStreamLayoutBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ContestStreamHolder;
import co.fenlafen.android.ui.ResCache;

/**
 * Rows of card lists: one view type per card type (its ordinal); contests as contest rows, hidden
 * cards as empty rows, the rest as bounty cards.
 */
public class CardAdapterHelper {
    private final BaseActivity activity;
    @Nullable
    private final Bounty currentBounty;
    private final DisplayContext displayContext;
    private final Lists.DisplayMode displayMode;
    private final ResCache resCache;
    private final DefaultBountyActionListener listener;

    public CardAdapterHelper(BaseActivity activity, @Nullable Bounty currentBounty, DisplayContext displayContext,
                             Lists.DisplayMode displayMode) {
        this.activity = activity;
        this.currentBounty = currentBounty;
        this.displayContext = displayContext;
        this.displayMode = displayMode;
        this.resCache = new ResCache(activity);
        this.listener = new DefaultBountyActionListener(activity, displayContext);
    }

    public int getItemViewType(Card card) {
        // A null card, an empty card or one without a bounty all show as hidden, so they never
        // reach a bounty or contest holder.
        if (card == null || card.isEmpty() || card.getBounty() == null) {
            return Card.CardType.HIDDEN.ordinal();
        }
        return card.getCardTypeAsEnum().ordinal();
    }

    @NonNull
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Reverses getItemViewType, so the two must stay in step over the ordinals.
        switch (Card.CardType.valueOf(viewType)) {
            case HIDDEN:
                View empty = new View(parent.getContext());
                // Full width and zero height, so a hidden card takes no space in the list.
                empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new RecyclerView.ViewHolder(empty) {
                };
            case CONTEST:
                return new ContestStreamHolder(ContestStreamLayoutBinding.inflate(inflater, parent, false));
            default:
                View itemView = inflater.inflate(R.layout.bounty_card_item, parent, false);
                // Each bounty row gets the shared resource cache and listener, plus the activity's
                // content view.
                return new BountyHolder(activity, itemView, resCache, itemView,
                        activity.findViewById(android.R.id.content), displayContext, displayMode);
        }
    }

    public void populateViewHolder(RecyclerView.ViewHolder holder, Card card) {
        // Hidden rows match neither branch and are left unbound.
        if (holder instanceof ContestStreamHolder) {
            ((ContestStreamHolder) holder).setBounty(card.getBounty(), listener);
        } else if (holder instanceof BountyHolder) {
            Bounty bounty = card.getBounty();
            // Changes the bounty object itself, so it keeps the parent's outbound flag after
            // binding.
            if (currentBounty != null && bounty.isSubBounty()) {
                bounty.setOutbound(currentBounty.isOutbound());
            }
            ((BountyHolder) holder).setBounty(bounty, listener);
        }
    }
}
