/*
 * Applies the company's branding to windows, bars, toolbars and the splash. Colours come from the
 * look-and-feel in the user's settings and are parsed from colour strings. The app's own colour
 * resources are the fallback when a code is blank or cannot be parsed. getLookAndFeelDef reads the
 * settings through Services on every call, so a settings change shows on the next call. The splash
 * images are fixed drawables, and the splash also shows the installed version name.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.service.Services;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.apache.commons.lang3.StringUtils;

/**
 * Branding: the company's colours and images on bars, windows and the splash.
 */
public class IconsUtils {

    @DrawableRes
    public static int getIncomingIcon() {
        return R.drawable.es_no_results;
    }

    @DrawableRes
    public static int getDefaultDrawerHeaderBkgnd(Context context) {
        return R.drawable.startup_bkg;
    }

    /**
     * The company's look and feel; empty before its settings are known.
     */
    @NonNull
    public static BaseSettings.LookAndFeel getLookAndFeelDef(Context context) {
        // Services.getOpt() can yield null, so a missing service, missing settings or a missing
        // look-and-feel all end in a new LookAndFeel, never null.
        Services services = Services.getOpt();
        Settings settings = services != null ? services.getUserService().getSettings() : null;
        return settings != null && settings.getLookAndFeel() != null ? settings.getLookAndFeel()
                : new BaseSettings.LookAndFeel();
    }

    /**
     * The company's primary colour, or the app's.
     */
    public static int getPrimaryColor(Context context) {
        // For example, "#FF5722" gives that colour, while a blank or malformed code such as "red5"
        // gives R.color.colorPrimary.
        return parseColor(getLookAndFeelDef(context).getPrimaryColor(), ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static int getAccentColor(Context context) {
        return parseColor(getLookAndFeelDef(context).getAccentColor(), ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Blank codes return the fallback before any parsing, and trim lets " #112233 " parse.
     * Color.parseColor throws IllegalArgumentException on an unknown format, which also returns
     * the fallback.
     */
    static int parseColor(String code, int fallback) {
        if (StringUtils.isBlank(code)) return fallback;
        try {
            return Color.parseColor(code.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static void setupSplash(ImageView background, ImageView logo, TextView version) {
        Context context = version.getContext();
        background.setImageResource(R.drawable.startup_bkg);
        logo.setImageResource(R.drawable.splash_logo);
        try {
            // Flag 0 asks only for basic package info; a null versionName is shown as "1.0".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version.setText(context.getString(R.string.frm_version, info.versionName != null ? info.versionName : "1.0"));
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the version line is cleared instead of keeping the
            // layout's text.
            version.setText(null);
        }
    }

    public static void decorateNavBar(Activity activity, AHBottomNavigation bar) {
        bar.setAccentColor(getAccentColor(activity));
        bar.setInactiveColor(ContextCompat.getColor(activity, R.color.nav_drawer_icons_color));
        bar.setDefaultBackgroundColor(ContextCompat.getColor(activity, R.color.color_white));
    }

    /**
     * The status bar in the company's colour (chat pages a shade lighter).
     */
    public static void decorateWindow(Activity activity, Window window, PageType pageType) {
        int color = getPrimaryColor(activity);
        // Chat pages mix in 20% white, so a primary colour of rgb(0,100,200) becomes
        // rgb(51,131,211).
        window.setStatusBarColor(pageType == PageType.CHAT ? blend(color, Color.WHITE, 0.2f) : color);
    }

    /**
     * Mixes each channel linearly and truncates it to an int. Color.rgb makes the result opaque,
     * whatever the alpha of either input.
     */
    private static int blend(int color, int with, float ratio) {
        float keep = 1 - ratio;
        return Color.rgb((int) (Color.red(color) * keep + Color.red(with) * ratio),
                (int) (Color.green(color) * keep + Color.green(with) * ratio),
                (int) (Color.blue(color) * keep + Color.blue(with) * ratio));
    }

    public static void applyCustomLookAndFeel(Activity activity, View view) {
        view.setBackgroundColor(getPrimaryColor(activity));
    }

    /**
     * Tints the toolbar's navigation, overflow and menu icons and its title.
     */
    public static void updateToolbarIconsColor(Toolbar toolbar, String colorCode) {
        // A blank or invalid colour code tints everything white.
        int color = parseColor(colorCode, Color.WHITE);
        tint(toolbar.getNavigationIcon(), color);
        tint(toolbar.getOverflowIcon(), color);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) tint(menu.getItem(i).getIcon(), color);
        toolbar.setTitleTextColor(color);
    }

    private static void tint(Drawable drawable, int color) {
        // mutate() gives this drawable its own state, so the filter does not tint other users of
        // the same resource. Null icons, such as a missing navigation icon, are skipped.
        if (drawable != null) drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public enum PageType {
        DEFAULT, CHAT, DETAILS
    }
}
