package co.fenlafen.android.util;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Tells when the app bar becomes collapsed (scrolled beyond the threshold) or expanded again.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    private final int threshold;
    private Boolean collapsed;

    public AppBarStateChangeListener(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        boolean nowCollapsed = appBarLayout.getTotalScrollRange() + verticalOffset <= threshold;
        if (collapsed == null || collapsed != nowCollapsed) {
            boolean wasCollapsed = Boolean.TRUE.equals(collapsed);
            collapsed = nowCollapsed;
            onStateChanged(wasCollapsed);
        }
    }

    /**
     * @param wasCollapsed the state before the change
     */
    public abstract void onStateChanged(boolean wasCollapsed);
}
