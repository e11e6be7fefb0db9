/*
 * Counts launches, and the time since the first counted launch, in private preferences, and shows
 * a rate dialog once both limits are reached. Rating now or choosing never marks the prompt done
 * for good, while later restarts both counters. Each call counts one launch, so call it once per
 * launch.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import co.fenlafen.android.R;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Asks for a rating once the app was launched often enough over enough days, until the user
 * rated it or said never; "later" starts the count again.
 */
public class AppRate {
    static final String PREFS = "app_rate";
    static final String LAUNCHES = "launches";
    static final String FIRST_LAUNCH = "first_launch";
    static final String DONE = "done";
    static final int MIN_LAUNCHES = 10;
    static final long MIN_DAYS_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public static void showRateDialogIfMeetsConditions(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once done, launches are no longer counted.
        if (prefs.getBoolean(DONE, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        int launches = prefs.getInt(LAUNCHES, 0) + 1;
        // The first call stores the current time as the first launch, and later calls keep it.
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
        // Saved before the threshold check, so every call counts even when no dialog follows.
        prefs.edit().putInt(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
        // Both limits must hold: the 10th call at least 7 days (604800000 ms) after the first
        // shows the dialog, but the 10th on day 3 does not, nor does the 9th on day 8.
        if (launches < MIN_LAUNCHES || now - firstLaunch < MIN_DAYS_MILLIS) {
            return;
        }
        // Later resets the count to zero and the start to the time of this check, so another 10
        // launches over 7 days are needed.
        new MaterialDialog.Builder(activity)
                .title(R.string.title_rate_app)
                .content(R.string.msg_rate_app)
                .positiveText(R.string.lbl_rate_now)
                .neutralText(R.string.lbl_later)
                .negativeText(R.string.lbl_never)
                .onPositive((dialog, which) -> {
                    // Marked done before the store opens, so a device without a store app is not
                    // asked again either.
                    prefs.edit().putBoolean(DONE, true).apply();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException ignore) {
                        // no store on this device
                    }
                })
                .onNeutral((dialog, which) -> prefs.edit().putInt(LAUNCHES, 0).putLong(FIRST_LAUNCH, now).apply())
                .onNegative((dialog, which) -> prefs.edit().putBoolean(DONE, true).apply())
                .show();
    }
}
