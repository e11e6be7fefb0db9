/*
 * Static helpers for bounty screens. handleBountyTap picks a screen from the bounty's type and,
 * for contests and albums, builds the launch intent with intent(). handleDetailsActionMenu sets up
 * the publish menu item for a draft. The two public monitor methods turn a predicate into a
 * Predicate<Card> and pass it to one private listener, which rebuilds the filtered card list on
 * every data change. getLabel turns an action's enum name into a display label.
 */
package co.fenlafen.android.bounty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.OnDoneListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Bounty helpers: opening a bounty, the details menu, cards filtered live.
 */
public class BountyUtils {

    /**
     * Returns 0 when the parent or its stats are null, so callers need no null checks.
     */
    public static int getSubBounties(Bounty parent) {
        return parent != null && parent.getStats() != null ? parent.getStats().getSubBounties() : 0;
    }

    /**
     * Whether I am the bounty's author.
     */
    public static boolean isMine(Bounty bounty) {
        // With no signed-in user, me is null and the bounty counts as not mine; a null author also
        // gives false, but a null bounty would throw.
        String me = Services.get().getCurrentUser() != null ? Services.get().getCurrentUser().getUid() : null;
        return bounty.getAuthor() != null && me != null && me.equals(bounty.getAuthor().getId());
    }

    /**
     * The screen of the bounty: a contest's, an album's, or the details.
     */
    public static void handleBountyTap(FragmentActivity activity, Bounty bounty) {
        // A builder with no settings gives the defaults from DisplayContext: location UNSPECIFIED,
        // text ellipsized, description and translation not shown.
        DisplayContext displayContext = DisplayContext.builder().build();
        // Only CONTEST and ALBUM go through intent(); every other type, including any added later,
        // falls to BountyDetailsActivity.startActivity.
        switch (bounty.getTypeAsEnum()) {
            case CONTEST:
                activity.startActivity(intent(activity, ContestDetailsActivity.class, bounty, displayContext));
                break;
            case ALBUM:
                activity.startActivity(intent(activity, AlbumDetailsActivity.class, bounty, displayContext));
                break;
            default:
                BountyDetailsActivity.startActivity(activity, bounty, displayContext);
        }
    }

    /**
     * Puts the whole bounty into the extras, and also its id and type as separate extras, together
     * with the display context.
     */
    static Intent intent(Context context, Class<?> screen, Bounty bounty, DisplayContext displayContext) {
        Bundle extras = new Bundle();
        BundleUtil.addBountyToBundle(extras, bounty);
        BundleUtil.addBountyIdToBundle(extras, bounty.getId());
        BundleUtil.addBountyTypeToBundle(extras, bounty.getTypeAsEnum());
        BundleUtil.addDisplayContextToBundle(extras, displayContext);
        return new Intent(context, screen).putExtras(extras);
    }

    /**
     * The details action of my draft publishes it.
     */
    public static void handleDetailsActionMenu(Activity activity, Bounty bounty, MenuItem item, OnDoneListener onDone) {
        item.setTitle(R.string.lbl_publish);
        // The title is set every time, but the item is visible only for an outbound bounty whose
        // state is a draft.
        item.setVisible(bounty.isOutbound() && bounty.getStateAsEnum().isDraft());
        item.setOnMenuItemClickListener(menuItem -> {
            // The state child gets the enum name as a string. onDone runs straight after the write
            // is started, without waiting for it to finish, and returning true consumes the click.
            Services.get().getBountyService().getBountyRef(bounty.getId()).child("state")
                    .setValue(Bounty.BountyState.ACTIVE.name());
            onDone.onDone();
            return true;
        });
    }

    /**
     * The cards of the node that belong to one of the lists, live while the owner lives.
     */
    public static void monitorCardsFilteredByListDefs(LifecycleOwner owner, Query ref, List<Lists.ListDef> listDefs,
                                                      BaseService.Consumer<List<Card>> onCards) {
        monitor(owner, ref, card -> {
            // A card with no list ids always passes. Otherwise it passes if any of its ids matches
            // a ListDef id: ids [a, b] with defs [b] keep the card. With an empty listDefs, only
            // cards without list ids pass.
            if (card.getListIds() == null || card.getListIds().isEmpty()) return true;
            for (Lists.ListDef listDef : listDefs) {
                if (card.getListIds().contains(listDef.getId())) return true;
            }
            return false;
        }, onCards);
    }

    public static void monitorCardsFiltered(LifecycleOwner owner, Query ref, Predicate<Bounty> filter,
                                            BaseService.Consumer<List<Card>> onCards) {
        // The predicate gets the card's bounty, not the card itself, so it sees whatever getBounty
        // returns, including null.
        monitor(owner, ref, card -> filter.test(card.getBounty()), onCards);
    }

    private static void monitor(LifecycleOwner owner, Query ref, Predicate<Card> filter,
                                BaseService.Consumer<List<Card>> onCards) {
        // Each change builds a new list from every child of the snapshot, so the consumer always
        // gets the full filtered set, never a diff.
        FirebaseUtils.setupValueEventListener(owner, ref, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                List<Card> cards = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Card card = DataUtils.getValue(child, Card.class);
                    // A child that doesn't parse into a Card is skipped instead of stopping the
                    // whole list.
                    if (card == null) continue;
                    // postParse runs before isValid and the filter, so both see the card after
                    // that step.
                    card.postParse();
                    if (card.isValid() && filter.test(card)) cards.add(card);
                }
                onCards.accept(cards);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled query gives the consumer an empty list, the same thing it gets when
                // nothing matches.
                onCards.accept(new ArrayList<>());
            }
        }, false);
    }

    /**
     * "Share", "Bookmark"... of an action.
     */
    static String getLabel(Context context, BountyAction action) {
        // Underscores become spaces, and only the first letter is upper case: SHARE gives "Share",
        // BOOKMARK gives "Bookmark".
        String name = action.name().replace('_', ' ').toLowerCase(Locale.US);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
