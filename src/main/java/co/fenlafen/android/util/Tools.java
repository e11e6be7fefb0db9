/*
 * Static helpers for an activity: hiding the soft keyboard, finishing with or without a result,
 * showing or hiding the progress dialog of BaseActivity screens, and restarting with the same
 * intent after a delay. The methods that take a nullable activity do nothing for null, and the
 * progress helpers do nothing for activities that are not a BaseActivity.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import co.fenlafen.android.ui.BaseActivity;

/**
 * Activity helpers.
 */
public class Tools {
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token the input method
        // manager needs.
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void finishActivity(@Nullable Activity activity) {
        if (activity != null) activity.finish();
    }

    public static void finishActivityWithResult(@Nullable Activity activity, int resultCode) {
        if (activity != null) {
            // The result is set before finish so that it is the one delivered to the caller.
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    public static void showProgress(@Nullable Activity activity) {
        // Other activity types have no progress dialog here, so the call is skipped for them.
        if (activity instanceof BaseActivity) ((BaseActivity) activity).showProgressDialog();
    }

    public static void hideProgress(@Nullable Activity activity) {
        if (activity instanceof BaseActivity) ((BaseActivity) activity).hideProgressDialog();
    }

    /**
     * Starts the activity again with its intent, after the delay.
     */
    public static void restartActivityWithDelay(Activity activity, long delayMillis) {
        // The posted runnable runs on the main thread and keeps the activity until the delay ends.
        // It finishes the activity and then starts a new one from the same intent.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            activity.finish();
            activity.startActivity(activity.getIntent());
        }, delayMillis);
    }
}
