/*
 * Decorates a RecyclerView of cards by giving each item a top and a bottom drawable plus extra
 * spacing, chosen from its card type and its nearest visible neighbours.
 * refreshVisibleBoundsIndexes finds this decoration on the RecyclerView and calls refresh, which
 * rebuilds one CardConfig per adapter position from the item view types; it then invalidates the
 * decorations. getItemOffsets and onDraw only read that cached list. The offsets reserve room for
 * each drawable's intrinsic height plus the extra offset, and onDraw paints the drawables into
 * that room just above and below each child. A position the last refresh did not cover gets no
 * offsets set and no drawables.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.model.Card;
import co.fenlafen.android.ui.ResCache;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CardsListItemsDecoration extends RecyclerView.ItemDecoration {

    /**
     * Marks a first or last visible index that has not been found yet; it stays -1 when every item
     * is HIDDEN, so no config is then treated as first or last.
     */
    private static final int DEFAULT = -1;
    private final ResCache mResCache;
    /**
     * Holds one entry per adapter position, in order, so an adapter position indexes it directly;
     * refresh rebuilds it and the layout and draw callbacks read it.
     */
    private final List<CardConfig> mCardConfigs = new ArrayList<>();

    public CardsListItemsDecoration(Context context) {
        mResCache = new ResCache(context);
    }

    /**
     * Bundle and album cards always get their indicator, and subbounty and job cards always close
     * with a rounded bottom. A bounty gets a divider only between cards, and product-like types
     * get nothing there; both get a rounded bottom when they are the last visible card or the next
     * visible card has a rounded edge. For example, a BOUNTY in the middle whose next visible card
     * has no rounded edge gets DIVIDER, and the same card as the last visible one gets
     * ROUNDED_BOTTOM.
     */
    @NonNull
    static DrawableType getBottomDrawable(@NonNull Card.CardType type, boolean isLast, boolean beforeRoundedEdge) {
        switch (type) {
            case BUNDLE:
                return DrawableType.BUNDLE_INDICATOR;
            case ALBUM:
                return DrawableType.ALBUM_INDICATOR;
            case SUBBOUNTY:
            case JOB:
                return DrawableType.ROUNDED_BOTTOM;
            case BOUNTY:
                if (!isLast && !beforeRoundedEdge) {
                    return DrawableType.DIVIDER;
                }
                return DrawableType.ROUNDED_BOTTOM;
            case PRODUCT:
            case ORDER:
            case DEAL:
            case BULLETIN:
            case RESPONSE:
                if (!isLast && !beforeRoundedEdge) {
                    return DrawableType.NONE;
                }
                return DrawableType.ROUNDED_BOTTOM;
            default:
                return DrawableType.NONE;
        }
    }

    /**
     * Adds a gap below every card except the last visible one. The space offset takes precedence
     * over the rounded separator when a type reports both, and the last visible card gets 0.
     */
    static int getBottomOffset(@NonNull ResCache resCache, @NonNull Card.CardType type, boolean isLast) {
        int offset = 0;
        if (!isLast) {
            if (type.hasExtraOffset()) {
                offset = resCache.getSpaceOffset();
            } else if (type.hasRoundedEdge()) {
                offset = resCache.getRoundedSeparatorOffset();
            }
        }
        return offset;
    }

    /**
     * The branch order matters. A first CONTEST card gets nothing even if its type is rounded, and
     * rounded-edge types otherwise always get a rounded top, black for ALBUM. Hidden types get
     * nothing, and so do non-first cards that follow a non-rounded card or have an extra offset.
     * What remains, either the first card or a card after a rounded edge, gets ROUNDED_TOP.
     */
    @NonNull
    static DrawableType getTopDrawable(@NonNull Card.CardType type, boolean isFirst, boolean afterRoundedEdge) {
        if (isFirst && type == Card.CardType.CONTEST) {
            return DrawableType.NONE;
        } else if (type.hasRoundedEdge()) {
            return type == Card.CardType.ALBUM
                    ? DrawableType.BLACK_ROUNDED_TOP
                    : DrawableType.ROUNDED_TOP;
        } else if (type.isHidden()
                || (!isFirst && (!afterRoundedEdge || type.hasExtraOffset()))) {
            return DrawableType.NONE;
        } else {
            return DrawableType.ROUNDED_TOP;
        }
    }

    /**
     * Mirrors getBottomOffset for the top, with the first visible card getting 0. Two adjacent
     * extra-offset cards therefore end up with the space offset twice between them, once from each
     * side.
     */
    static int getTopOffset(@NonNull ResCache resCache, @NonNull Card.CardType type, boolean isFirst) {
        int offset = 0;
        if (!isFirst) {
            if (type.hasExtraOffset()) {
                offset = resCache.getSpaceOffset();
            } else if (type.hasRoundedEdge()) {
                offset = resCache.getRoundedSeparatorOffset();
            }
        }
        return offset;
    }

    /**
     * Walks backwards past HIDDEN entries and reports whether the nearest visible predecessor has
     * a rounded edge; it returns false when there is none. It needs mCardConfigs fully filled,
     * which refresh does before it calls it.
     */
    private boolean isAfterRoundedEdge(int index) {
        if (index < 1) {
            return false;
        }

        for (int i = index - 1; i >= 0; i--) {
            Card.CardType previousCardType = mCardConfigs.get(i).cardType;

            if (previousCardType != Card.CardType.HIDDEN) {
                return previousCardType.hasRoundedEdge();
            }
        }

        return false;
    }

    /**
     * Forward mirror of isAfterRoundedEdge. The guard also covers an empty list, where size() - 1
     * is -1.
     */
    private boolean isBeforeRoundedEdge(int index) {
        if (index >= mCardConfigs.size() - 1) {
            return false;
        }

        for (int i = index + 1; i < mCardConfigs.size(); i++) {
            Card.CardType nextCardType = mCardConfigs.get(i).cardType;
            if (nextCardType != Card.CardType.HIDDEN) {
                return nextCardType.hasRoundedEdge();
            }
        }

        return false;
    }

    /**
     * Runs two passes because the first and last visible indexes and the neighbour lookups need
     * the whole list first. HIDDEN entries keep their NONE and 0 defaults. Example: types HIDDEN,
     * BOUNTY, HIDDEN, PRODUCT give first visible 1 and last visible 3, and the BOUNTY's next
     * visible card is the PRODUCT.
     */
    private <VH extends RecyclerView.ViewHolder> void refresh(@NonNull RecyclerView.Adapter<VH> adapter) {
        mCardConfigs.clear();
        int firstVisibleIndex = DEFAULT;
        int lastVisibleIndex = DEFAULT;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Adapter view types must be CardType codes for this lookup to resolve.
            Card.CardType cardType = Card.CardType.valueOf(adapter.getItemViewType(i));
            mCardConfigs.add(new CardConfig(i, cardType));
            if (cardType != Card.CardType.HIDDEN) {
                if (firstVisibleIndex == DEFAULT) {
                    firstVisibleIndex = i;
                }
                lastVisibleIndex = i;
            }
        }
        Timber.d("refresh firstVisible %s lastVisible %s", firstVisibleIndex, lastVisibleIndex);
        for (int i = 0; i < mCardConfigs.size(); i++) {
            CardConfig cardConfig = mCardConfigs.get(i);
            if (cardConfig.cardType != Card.CardType.HIDDEN) {
                // cardConfig.index equals i here, because entries were added in position order.
                cardConfig.topDrawable = getTopDrawable(cardConfig.cardType, cardConfig.index == firstVisibleIndex, isAfterRoundedEdge(i));
                cardConfig.bottomDrawable = getBottomDrawable(cardConfig.cardType, cardConfig.index == lastVisibleIndex, isBeforeRoundedEdge(i));

                cardConfig.topOffset = getTopOffset(mResCache, cardConfig.cardType, cardConfig.index == firstVisibleIndex);
                cardConfig.bottomOffset = getBottomOffset(mResCache, cardConfig.cardType, cardConfig.index == lastVisibleIndex);
            }
        }
    }

    /**
     * Call this after the adapter content changes. It returns without rebuilding when there is no
     * adapter, the adapter is empty, or no decoration of this class is attached, and it uses only
     * the first matching decoration.
     */
    public static <VH extends RecyclerView.ViewHolder> void refreshVisibleBoundsIndexes(@NonNull RecyclerView recyclerView) {
        RecyclerView.Adapter<VH> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        CardsListItemsDecoration cardsListItemsDecoration = null;
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) instanceof CardsListItemsDecoration) {
                cardsListItemsDecoration = (CardsListItemsDecoration) recyclerView.getItemDecorationAt(i);
                break;
            }
        }
        if (cardsListItemsDecoration == null) {
            return;
        }

        cardsListItemsDecoration.refresh(adapter);
        // Makes the RecyclerView query getItemOffsets again and redraw, so the new configs take
        // effect.
        recyclerView.invalidateItemDecorations();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        // The position is negative for views without an adapter position, and it can pass the list
        // size when the adapter grew before the next refresh.
        if (adapterPosition < 0 || adapterPosition >= mCardConfigs.size()) {
            Timber.d("getItemOffsets tooEarly for %s (cardConfig: %s)", adapterPosition, mCardConfigs.size());
            return;
        }
        CardConfig cardConfig = mCardConfigs.get(adapterPosition);
        Drawable topDrawable = cardConfig.topDrawable.getDrawable(mResCache);
        if (topDrawable != null) {
            // For example, a drawable 8 px tall with a topOffset of 12 gives a top of 20. onDraw
            // places the drawable right against the child, so the 12 px gap lies beyond it.
            outRect.top = topDrawable.getIntrinsicHeight() + cardConfig.topOffset;
        } else {
            outRect.top = cardConfig.topOffset;
        }

        Drawable bottomDrawable = cardConfig.bottomDrawable.getDrawable(mResCache);
        if (bottomDrawable != null) {
            outRect.bottom = bottomDrawable.getIntrinsicHeight() + cardConfig.bottomOffset;
        } else {
            outRect.bottom = cardConfig.bottomOffset;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, RecyclerView parent, @NonNull RecyclerView.State state) {
        // Drawables span the parent's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i <= childCount - 1; i++) {
            // draw decor
            View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(child);
            // Skips only this child, so the remaining children are still decorated in this pass.
            if (adapterPosition < 0 || adapterPosition >= mCardConfigs.size()) {
                Timber.d("onDraw tooEarly for %s (cardConfig: %s)", adapterPosition, mCardConfigs.size());
                continue;
            }
            CardConfig cardConfig = mCardConfigs.get(adapterPosition);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            Drawable topDrawable = cardConfig.topDrawable.getDrawable(mResCache);
            if (topDrawable != null) {
                // Starts above the child's margin, so the drawable sits inside the space
                // getItemOffsets reserved, outside the margin.
                int top = child.getTop() - params.topMargin;
                topDrawable.setBounds(left, top - topDrawable.getIntrinsicHeight(), right, top);
                topDrawable.draw(canvas);
            }

            Drawable bottomDrawable = cardConfig.bottomDrawable.getDrawable(mResCache);
            if (bottomDrawable != null) {
                // Starts below the bottom margin, mirroring the top case.
                int top = child.getBottom() + params.bottomMargin;
                bottomDrawable.setBounds(left, top, right, top + bottomDrawable.getIntrinsicHeight());
                bottomDrawable.draw(canvas);
            }
        }
    }

    /**
     * Maps each type to a drawable from ResCache. NONE returns null, which callers treat as no
     * drawable and zero height.
     */
    public enum DrawableType {
        ROUNDED_TOP,
        BLACK_ROUNDED_TOP,
        ROUNDED_BOTTOM,
        BUNDLE_INDICATOR,
        ALBUM_INDICATOR,
        DIVIDER,
        NONE;

        @Nullable
        public Drawable getDrawable(@NonNull ResCache resCache) {
            switch (this) {
                case ROUNDED_TOP:
                    return resCache.getRoundedTop();
                case BLACK_ROUNDED_TOP:
                    return resCache.getBlackRoundedTop();
                case ROUNDED_BOTTOM:
                    return resCache.getRoundedBottom();
                case BUNDLE_INDICATOR:
                    return resCache.getBundleIndicator();
                case ALBUM_INDICATOR:
                    return resCache.getAlbumIndicator();
                case DIVIDER:
                    return resCache.getDivider();
                default:
                case NONE:
                    return null;
            }
        }
    }

    /**
     * Holds the layout computed for one adapter position. Only refresh writes the mutable fields,
     * and HIDDEN cards keep the NONE and 0 defaults.
     */
    private static class CardConfig {
        final int index;
        final Card.CardType cardType;
        @NonNull
        DrawableType topDrawable = DrawableType.NONE;
        int topOffset;
        @NonNull
        DrawableType bottomDrawable = DrawableType.NONE;
        int bottomOffset;

        public CardConfig(int index, Card.CardType cardType) {
            this.index = index;
            this.cardType = cardType;
        }

        @NonNull
        @Override
        public String toString() {
            return "index " + index + " type " + cardType + ": " +
                    "top " + topDrawable + " -offset " + topOffset +
                    " bottom " + bottomDrawable + " -offset " + bottomOffset;
        }
    }
}
