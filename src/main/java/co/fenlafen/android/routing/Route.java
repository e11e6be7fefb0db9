package co.fenlafen.android.routing;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.home.MainPart;

/**
 * An in-app destination resolved from an action URL or deep link.
 */
public interface Route {
    void startActivity();

    /**
     * A fragment that shows the destination in place (as a tab), or null.
     */
    @Nullable
    Fragment getFragment();

    /**
     * The part of the main screen that shows the destination, or null.
     */
    @Nullable
    MainPart getMainPart();
}
