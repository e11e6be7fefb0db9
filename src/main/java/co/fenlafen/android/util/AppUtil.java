/*
 * Static helpers shared across screens, none of which keep state of their own except the nested
 * handler's view. They cover the product flavour from saved settings, error reporting to the log
 * and the user, small collection tests, and event-bus registration tied to a lifecycle. They also
 * build activity pending intents and share a bounty. The nested handler removes the main screen's
 * loading overlay when told to.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ProductFlavour;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;

import com.google.firebase.database.DatabaseError;

import java.util.Collection;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Static app helpers.
 */
public class AppUtil {
    public static final String PRODUCT_FLAVOUR = "product_flavour";

    /**
     * The product this build is: the setting "product_flavour", else the build's own.
     */
    @NonNull
    public static ProductFlavour getProductFlavour() {
        Context context = EdgeApplication.getInstance();
        SharedPreferences settings = context.getSharedPreferences(Services.SETTINGS, Context.MODE_PRIVATE);
        // The saved setting wins, and the build's string resource is only the default when none is
        // saved.
        return ProductFlavour.asEnum(settings.getString(PRODUCT_FLAVOUR, context.getString(R.string.product_flavour)));
    }

    public static void handle(Exception e) {
        Timber.e(e, "Handled: %s", e.getMessage());
        // Falls back to toString when the exception has no message, so the user still sees at
        // least the exception's class.
        Salute.errorAsync(null, e.getMessage() != null ? e.getMessage() : e.toString(), 1);
    }

    public static void onFirebaseDataError(String message, DatabaseError error) {
        // Only logs and shows nothing to the user.
        Timber.e("%s: %s", message, error);
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null here and so counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static <T> boolean contains(@Nullable Collection<T> items, Predicate<T> predicate) {
        // A null collection counts as having no match rather than failing.
        if (items == null) return false;
        for (T item : items) {
            // Stops at the first match, so the predicate may not see every item.
            if (predicate.test(item)) return true;
        }
        return false;
    }

    @SafeVarargs
    public static <T> void executeIfMemberOf(Runnable action, T value, T... allowed) {
        for (T a : allowed) {
            // Null-safe equality: a null among the allowed values matches a null value.
            if (a == null ? value == null : a.equals(value)) {
                action.run();
                // Returning after the first match runs the action once even if allowed holds
                // duplicates, and no allowed values means it never runs.
                return;
            }
        }
    }

    /**
     * Registers the subscriber once; a lifecycle owner is unregistered when destroyed.
     */
    public static void subscribeToEventBus(Object subscriber) {
        // A subscriber already on the default bus is skipped, so repeat calls neither register
        // twice nor add a second lifecycle observer.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            return;
        }
        EventBus.getDefault().register(subscriber);
        if (subscriber instanceof LifecycleOwner) {
            ((LifecycleOwner) subscriber).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    // Unregisters when the owner is destroyed, so the bus stops holding it.
                    EventBus.getDefault().unregister(subscriber);
                }
            });
        }
    }

    public static PendingIntent newPendingIntent(Context context, Class<?> activityClass, int requestCode, Intent intent) {
        // Changes the caller's intent in place to target the activity class.
        intent.setClass(context, activityClass);
        // FLAG_UPDATE_CURRENT makes an outstanding pending intent with the same request code and
        // an equal intent, extras aside, take these extras. FLAG_IMMUTABLE stops receivers from
        // filling it in, and newer Android versions require the mutability to be chosen.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The share sheet with the bounty's title and its link.
     */
    public static void sendShare(Activity activity, Bounty bounty) {
        // A missing activity or bounty shares nothing.
        if (activity == null || bounty == null) return;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String link = activity.getString(R.string.share_link_base) + "/bounties/" + bounty.getId();
        send.putExtra(Intent.EXTRA_SUBJECT, bounty.getTitle());
        // E.g. the title "Fix sink" and the id "b1" give "Fix sink", a new line, and then the base
        // link plus "/bounties/b1"; with no title the text is the link alone.
        send.putExtra(Intent.EXTRA_TEXT, (bounty.getTitle() != null ? bounty.getTitle() + "\n" : "") + link);
        // A null chooser title leaves the system's own.
        activity.startActivity(Intent.createChooser(send, null));
    }

    /**
     * Hides the loading overlay of the main screen once company data is known.
     */
    public static class InitialStartUpHandler {
        private final View loadingContainer;

        public InitialStartUpHandler(View loadingContainer) {
            this.loadingContainer = loadingContainer;
        }

        /**
         * Static so callers can pass a handler that may not exist; a null handler or view is
         * ignored.
         */
        public static void handleUpdate(@Nullable InitialStartUpHandler handler) {
            if (handler != null && handler.loadingContainer != null) {
                handler.loadingContainer.setVisibility(View.GONE);
            }
        }
    }
}
