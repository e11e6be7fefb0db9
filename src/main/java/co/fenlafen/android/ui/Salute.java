/*
 * Static helpers that build styled Toasty toasts at error, info and warning levels. For each
 * level, a resource-id overload defaults to LENGTH_LONG and resolves the string. A text overload
 * builds the toast through invoke and returns it unshown. An Async variant builds and shows it on
 * the main thread through runOnMain. makeTop moves an already built toast near the top of the
 * screen and shows it.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.util.AppUtil;

import es.dmoral.toasty.Toasty;

import timber.log.Timber;

public class Salute {
    public static Toast error(Context context, @StringRes int resource) {
        return error(context, resource, Toast.LENGTH_LONG);
    }

    /**
     * The context must be non-null here, because it resolves the string before the null fallback
     * in getContext applies.
     */
    public static Toast error(Context context, @StringRes int resource, int duration) {
        return error(context, context.getString(resource), duration);
    }

    /**
     * The toast is returned without being shown, so the caller must call show or makeTop.
     */
    public static Toast error(final Context context, final CharSequence text, final int duration) {
        return invoke(() -> Toasty.error(getContext(context), text, duration));
    }

    public static void errorAsync(final Context context, final CharSequence text, final int duration) {
        runOnMain(() -> error(context, text, duration));
    }

    /**
     * A null context falls back to the application context from EdgeApplication.
     */
    private static Context getContext(final Context context) {
        return context == null ? EdgeApplication.getInstance().getApplicationContext() : context;
    }

    public static Toast info(Context context, @StringRes int resource) {
        return info(context, resource, Toast.LENGTH_LONG);
    }

    public static Toast info(Context context, @StringRes int resource, int duration) {
        return info(context, context.getString(resource), duration);
    }

    public static Toast info(final Context context, final CharSequence text, final int duration) {
        return invoke(() -> Toasty.info(getContext(context), text, duration));
    }

    public static void infoAsync(final Context context, final CharSequence text, final int duration) {
        runOnMain(() -> info(context, text, duration));
    }

    /**
     * Only Resources.NotFoundException is caught. Other exceptions from the producer reach the
     * caller.
     */
    private static Toast invoke(ToastProducer view) {
        try {
            return view.get();
        } catch (Resources.NotFoundException e) {
            Timber.e(e, "Cannot toast in this context");
            // Replaces the styled toast with a plain one whose text carries the exception message,
            // so the caller still gets a Toast to show.
            return Toast.makeText(getContext(null), "Cannot toast in this context: " + e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows the toast at the top centre, 70 dp down, with its message text centred. The toast must
     * still have a view, because getView is dereferenced directly.
     */
    public static void makeTop(Toast toast) {
        Context context = toast.getView().getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts 70 dp to pixels for the current density: 70 at density 1, 140 at density 2.
        float yOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, displayMetrics);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) yOffset);

        TextView toastTV = toast.getView().findViewById(android.R.id.message);
        if(toastTV != null) {
            toastTV.setGravity(Gravity.CENTER);
        }

        toast.show();
    }

    /**
     * Builds and shows the toast on the main thread, logging any exception instead of throwing it.
     * Callers on a background thread therefore get no result and see no failure.
     */
    private static void runOnMain(ToastProducer view) {
        final Runnable runnable = () -> {
            try {
                Toast toast = view.get();
                if(toast != null) {
                    toast.show();
                }
            } catch (Exception e) {
                Timber.e(e, "Cannot toast in this context");
            }
        };
        // On the main thread the toast is shown at once. Otherwise the work is posted to the main
        // looper and runs later.
        if (AppUtil.isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static Toast warn(Context context, @StringRes int resource) {
        return warn(context, resource, Toast.LENGTH_LONG);
    }

    public static Toast warn(Context context, @StringRes int resource, int duration) {
        return warn(context, context.getString(resource), duration);
    }

    public static Toast warn(final Context context, final CharSequence text, final int duration) {
        return invoke(() -> Toasty.warning(getContext(context), text, duration));
    }

    public static void warnAsync(final Context context, final CharSequence text, final int duration) {
        runOnMain(() -> warn(context, text, duration));
    }

    interface ToastProducer {
        Toast get();
    }
}
