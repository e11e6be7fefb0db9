/*
 * Hands the toolbar to the icons handler, then has it repaint the bar and its icons straight away.
 */
package co.fenlafen.android.ui;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import co.fenlafen.android.util.ActionBarIconsHandler;

/**
 * The toolbar's icons in the company's colours.
 */
public class ToolbarIconHandler {
    public static void setupToolbarIcons(Activity activity, Toolbar toolbar, ActionBarIconsHandler handler) {
        // The handler ignores refreshes until it has a toolbar, so this must come before the
        // refresh.
        handler.setToolbar(toolbar);
        handler.refreshIconsColor();
    }
}
