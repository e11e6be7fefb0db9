/*
 * Paints a toolbar in the primary colour and picks black or white icons by that colour's
 * brightness; refresh does nothing until a toolbar is set.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.graphics.Color;

import androidx.appcompat.widget.Toolbar;

/**
 * Keeps the toolbar's icons in a colour readable on the company's bar colour.
 */
public class ActionBarIconsHandler {
    private final Activity activity;
    private Toolbar toolbar;

    public ActionBarIconsHandler(Activity activity) {
        this.activity = activity;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void refreshIconsColor() {
        if (toolbar == null) return;
        int bar = IconsUtils.getPrimaryColor(activity);
        // Weighted brightness on a 0..255 scale with integer division, e.g. 255,193,7 gives (76245
        // + 113291 + 798) / 1000 = 190 > 160, so the icons go black.
        boolean light = (Color.red(bar) * 299 + Color.green(bar) * 587 + Color.blue(bar) * 114) / 1000 > 160;
        toolbar.setBackgroundColor(bar);
        IconsUtils.updateToolbarIconsColor(toolbar, light ? "#000000" : "#ffffff");
    }
}
