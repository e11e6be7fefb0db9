/*
 * Shows the cards from a Firebase query in a RecyclerView. Each snapshot is parsed into a Card,
 * and the view type, holder creation and binding are all handed to one CardAdapterHelper. A card
 * that the parser rejects is replaced by the shared EMPTY_CARD sentinel. An invalid card can also
 * be deleted from the database when remote config turns on auto-cleanup. For stream lists, the
 * query gives index entries, and each entry's CardRichKey decides which reference the card is
 * loaded from. Every public constructor chains down to the private one that takes built options.
 */
package co.fenlafen.android.card;

import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.CardRichKey;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.FirebaseRichIndexArray;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.CardAdapterHelper;
import co.fenlafen.android.util.DataUtils;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.Query;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class CardRecyclerAdapter extends BaseRecyclerAdapter<Card, RecyclerView.ViewHolder> {

    private static final Card EMPTY_CARD = new Card() {
        @Exclude
        @Override
        public boolean isEmpty() {
            return true;
        }
    };

    /**
     * Hook supplied by the caller. Returning false makes the parser give EMPTY_CARD in place of
     * the card.
     */
    public interface Validator<T> {
        boolean validate(T t);
    }

    /**
     * Runs in a fixed order: deserialize, postParse, isValid, then the optional onParse
     * replacement, then the optional validator. The validator therefore judges the card that
     * onParse returned.
     */
    public static class CardSnapshotParser implements SnapshotParser<Card> {

        private final OnParse<Card> onParse;
        private final Validator<Card> cardValidator;

        public CardSnapshotParser(OnParse<Card> onParse, Validator<Card> cardValidator) {
            this.onParse = onParse;
            this.cardValidator = cardValidator;
        }

        @NonNull
        @Override
        public Card parseSnapshot(@NonNull DataSnapshot snapshot) {
            // May be null. In that case every check is skipped and the fallback on the return line
            // applies.
            Card card = DataUtils.getValue(snapshot, Card.class, CardRecyclerAdapter.class);
            if (card != null) {
                // isValid is checked only after postParse has run on the card.
                card.postParse();
                if (card.isValid()) {
                    if (onParse != null) {
                        // The card returned here replaces the parsed one for the rest of the
                        // method.
                        card = onParse.postParse(snapshot, card);
                    }
                    if (cardValidator != null) {
                        if (!cardValidator.validate(card)) {
                            return EMPTY_CARD;
                        }
                    }
                } else {
                    // Cleanup needs both available services and the remote config flag. Without
                    // them, an invalid card is only dropped from display.
                    Services opt = Services.getOpt();
                    if (opt != null && opt.getRemoteConfig().isAutoCleanup()) {
                        // Any exception from the toast or the record write is only logged. The
                        // removal below still runs because it sits outside the try.
                        try {
                            if (opt.getRemoteConfig().isNotifyAutoCleanup()) {
                                Salute.info(EdgeApplication.getInstance(), "Auto-cleanup of card: " + card, Toast.LENGTH_LONG).show();
                            }
                            // Each cleanup record gets its own push key under autoCleanups, so
                            // every deleted card keeps its record.
                            DatabaseReference cleanupRef = snapshot.getRef().getRoot().child("autoCleanups").push();
                            Map<String, Object> cleanupRecord = new HashMap<>();
                            // DatabaseReference.toString gives the full URL of the card's
                            // location, so the record shows where the card was deleted from.
                            cleanupRecord.put("path", snapshot.getRef().toString());
                            cleanupRecord.put("card", card);
                            cleanupRef.setValue(cleanupRecord);
                        }
                        catch (Exception e) {
                            Timber.w(e, "Cannot notify of autocleanup");
                        }
                        // Deletes the invalid card at its source location.
                        snapshot.getRef().removeValue();
                    }
                    // An invalid card is discarded whether or not cleanup ran.
                    card = null;
                }
            }
            // EMPTY_CARD is the fallback when card is null.
            return Empty.safeEmpty(card, EMPTY_CARD);
        }
    }

    /**
     * One helper serves view type, holder creation and binding, always in list display mode.
     */
    private final CardAdapterHelper cardAdapterHelper;

    private CardRecyclerAdapter(BaseActivity activity,
                                LifecycleOwner lifecycleOwner,
                                Bounty currentBounty,
                                FirebaseRecyclerOptions<Card> options,
                                DisplayContext displayContext) {
        super(options, lifecycleOwner);
        this.cardAdapterHelper = new CardAdapterHelper(activity, currentBounty, displayContext, Lists.DisplayMode.LIST);
    }

    protected CardRecyclerAdapter(BaseActivity activity,
                                  LifecycleOwner lifecycleOwner,
                                  Bounty currentBounty,
                                  Query query,
                                  DisplayContext displayContext,
                                  Validator<Card> cardValidator) {
        // The bounty variant has no onParse and passes false for fromMyStreamRef, so it always
        // reads the query directly.
        this(activity, lifecycleOwner, currentBounty, buildOptions(new CardSnapshotParser(null, cardValidator), query, false), displayContext);
    }

    public CardRecyclerAdapter(BaseActivity activity,
                               LifecycleOwner lifecycleOwner,
                               Query query,
                               DisplayContext displayContext) {
        // No validator: only the card's own isValid filters items.
        this(activity, lifecycleOwner, query, displayContext, null);
    }

    public CardRecyclerAdapter(BaseActivity activity,
                               LifecycleOwner lifecycleOwner,
                               Query query,
                               DisplayContext displayContext,
                               Validator<Card> cardValidator) {
        this(activity, lifecycleOwner, null, query, displayContext, cardValidator);
    }

    public CardRecyclerAdapter(BaseActivity activity,
                               LifecycleOwner lifecycleOwner,
                               Query query,
                               boolean fromMyStreamRef,
                               DisplayContext displayContext,
                               OnParse<Card> onParse) {
        // No validator and no bounty here. fromMyStreamRef chooses between the index-array path
        // and the plain query.
        this(activity, lifecycleOwner, null, buildOptions(new CardSnapshotParser(onParse, null), query, fromMyStreamRef), displayContext);
    }

    /**
     * With fromMyStreamRef and available services, the query yields card keys plus a CardRichKey,
     * and the lambda maps each one to the reference holding the card. Otherwise, including when
     * services are null, it falls back to the base options.
     */
    private static FirebaseRecyclerOptions<Card> buildOptions(SnapshotParser<Card> snapshotParser,
                                                              Query query,
                                                              boolean fromMyStreamRef) {
        Services opt = Services.getOpt();
        if (fromMyStreamRef && opt != null) {
            final DatabaseReference myStreamRef = opt.getBountyService().getMyStreamRef();
            return new FirebaseRecyclerOptions.Builder<Card>().setSnapshotArray(new FirebaseRichIndexArray<>(
                    query,
                    CardRichKey.class,
                    (cardKey, cardRichKey) -> {
                        // A null rich key counts as HIDDEN, so it reaches the default branch and
                        // ends at myStreamRef.child(cardKey). For example, key "k1" with no rich
                        // data loads myStreamRef/k1.
                        Card.CardType cardType = cardRichKey != null ? cardRichKey.getCardTypeAsEnum() : Card.CardType.HIDDEN;
                        switch (cardType) {
                            case RESPONSE:
                                // Only a non-null rich key can produce RESPONSE, so cardRichKey is
                                // dereferenced here without a check.
                                return opt.getResponseService().getResponseCardRef(cardRichKey.getResponseKey(), cardKey, cardRichKey.getOutbound());
                            default:
                                // A user special is checked before a company special when both are
                                // set.
                                if (cardRichKey != null && cardRichKey.getUserSpecial() != null) {
                                    return opt.getBountyService().getMySpecialsRef().child(cardRichKey.getUserSpecial()).child(cardKey);
                                } else if (cardRichKey != null && cardRichKey.getCompanySpecial() != null) {
                                    return opt.getBountyService().getCompanySpecialsRef().child(cardRichKey.getCompanySpecial()).child(cardKey);
                                } else {
                                    return myStreamRef.child(cardKey);
                                }
                        }
                    },
                    snapshotParser
            )).build();

        } else {
            return BaseRecyclerAdapter.buildOptions(snapshotParser, query);
        }
    }

    /**
     * Package-level access to the sentinel, so other code can recognise it.
     */
    static Card getEmptyCard() {
        return EMPTY_CARD;
    }

    @Override
    public int getItemViewType(int position) {
        Card card = getItem(position);
        return cardAdapterHelper.getItemViewType(card);
    }

    /**
     * True when the base reports empty, or when every item's view type equals the HIDDEN ordinal.
     * The loop stops at the first item that isn't hidden. For example, three items with view types
     * HIDDEN, HIDDEN, RESPONSE give false once it reaches the third.
     */
    @Override
    public boolean isEmpty() {
        if (super.isEmpty()) {
            return true;
        }
        boolean hiddenOnly = true;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) != Card.CardType.HIDDEN.ordinal()) {
                hiddenOnly = false;
                break;
            }
        }
        return hiddenOnly;
    }

    @Override
    public boolean isEmpty(Card item) {
        // A null item or a TALENT_RECOMMENDATION bounty counts as empty.
        return item == null || (item.getBounty() != null && item.getBounty().getTypeAsEnum() == Bounty.BountyType.TALENT_RECOMMENDATION);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holder creation and binding below both go through the same helper that chose the view
        // type.
        return cardAdapterHelper.getViewHolder(parent, viewType);
    }

    @Override
    protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, Card model, int position) {
        cardAdapterHelper.populateViewHolder(viewHolder, model);
    }
}
