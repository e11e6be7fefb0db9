/*
 * Holds card spacing sizes, read in the constructor, and card drawables, each loaded on first
 * request and then returned as the same instance. Callers share each drawable object, so changing
 * one drawable's bounds or state changes it for every user of this cache.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;

/**
 * Card decorations and gaps, read once per context.
 */
public class ResCache {
    private final Context context;
    /**
     * The pixel offsets are fixed at construction, so picking up other values after a
     * configuration change needs a new cache.
     */
    private final int spaceOffset;
    private final int roundedSeparatorOffset;
    private Drawable roundedTop;
    private Drawable blackRoundedTop;
    private Drawable roundedBottom;
    private Drawable bundleIndicator;
    private Drawable albumIndicator;
    private Drawable divider;

    public ResCache(Context context) {
        this.context = context;
        // getDimensionPixelSize converts the dimension to whole pixels for the context's density.
        spaceOffset = context.getResources().getDimensionPixelSize(R.dimen.card_space_offset);
        roundedSeparatorOffset = context.getResources().getDimensionPixelSize(R.dimen.card_rounded_separator_offset);
    }

    public int getSpaceOffset() {
        return spaceOffset;
    }

    public int getRoundedSeparatorOffset() {
        return roundedSeparatorOffset;
    }

    /**
     * Each call loads a fresh drawable, and the getters below call it only while their field is
     * null.
     */
    private Drawable get(int res) {
        return ContextCompat.getDrawable(context, res);
    }

    public Drawable getRoundedTop() {
        if (roundedTop == null) roundedTop = get(R.drawable.card_rounded_top);
        return roundedTop;
    }

    public Drawable getBlackRoundedTop() {
        if (blackRoundedTop == null) blackRoundedTop = get(R.drawable.card_black_rounded_top);
        return blackRoundedTop;
    }

    public Drawable getRoundedBottom() {
        if (roundedBottom == null) roundedBottom = get(R.drawable.card_rounded_bottom);
        return roundedBottom;
    }

    public Drawable getBundleIndicator() {
        if (bundleIndicator == null) bundleIndicator = get(R.drawable.card_bundle_indicator);
        return bundleIndicator;
    }

    public Drawable getAlbumIndicator() {
        if (albumIndicator == null) albumIndicator = get(R.drawable.card_album_indicator);
        return albumIndicator;
    }

    public Drawable getDivider() {
        if (divider == null) divider = get(R.drawable.card_divider);
        return divider;
    }
}
