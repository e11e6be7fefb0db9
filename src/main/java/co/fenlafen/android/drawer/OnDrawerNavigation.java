package co.fenlafen.android.drawer;

import android.view.View;

import androidx.annotation.Nullable;

import co.fenlafen.android.routing.Route;

/**
 * Handles the entries of the drawer and of My Hub.
 */
public interface OnDrawerNavigation {
    void onCustomSelected(String action);

    void onItemSelected(AppDrawer.DrawerItem item);

    /**
     * What the host of the drawer does in place.
     */
    interface DrawerInteractionHelper {
        boolean canHandleRoute(Route route);

        @Nullable
        View getProfileAnimationView();
    }
}
