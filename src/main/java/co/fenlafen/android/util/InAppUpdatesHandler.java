package co.fenlafen.android.util;

import android.app.Activity;
import android.content.IntentSender;
import android.view.View;
import android.widget.TextView;

import co.fenlafen.android.R;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import timber.log.Timber;

/**
 * Play in-app updates: the drawer's footer tells when an update is available or downloaded;
 * the flow's result comes back to the activity with request code {@link #APP_UPDATE_VERSION_CODE}.
 * Where the store cannot be reached, there is no update.
 */
public class InAppUpdatesHandler {
    public static final int APP_UPDATE_VERSION_CODE = 12321;

    private final Activity activity;
    private final TextView footer;
    private final AppUpdateManager manager;
    private AppUpdateInfo available;

    public InAppUpdatesHandler(Activity activity, TextView footer) {
        this.activity = activity;
        this.footer = footer;
        this.manager = AppUpdateManagerFactory.create(activity);
        footer.setOnClickListener(v -> {
            if (available != null && available.installStatus() == InstallStatus.DOWNLOADED) {
                manager.completeUpdate();
            } else {
                triggerUpdateIfAvailable();
            }
        });
    }

    /**
     * Starts the flexible update flow when an update is available.
     */
    public void triggerUpdateIfAvailable() {
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, APP_UPDATE_VERSION_CODE);
                } catch (IntentSender.SendIntentException e) {
                    Timber.w(e, "%s cannot start the update", "!IAU!");
                }
            }
        }).addOnFailureListener(e -> Timber.i("%s no update: %s", "!IAU!", e.getMessage()));
    }

    /**
     * Shows in the footer whether an update is available or ready to install.
     */
    public void refreshState() {
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            available = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || info.installStatus() == InstallStatus.DOWNLOADED ? info : null;
            if (available == null) {
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
                footer.setText(info.installStatus() == InstallStatus.DOWNLOADED
                        ? R.string.msg_update_downloaded : R.string.msg_update_available);
            }
        }).addOnFailureListener(e -> {
            available = null;
            footer.setVisibility(View.GONE);
        });
    }
}
