package co.fenlafen.android;

import android.app.Application;

import co.fenlafen.android.service.Services;
import co.fenlafen.android.service.Timing;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;

import timber.log.Timber;

/**
 * The application: sets up what every screen relies on at process start (logging, the Iconics
 * font, the services, which post the signed-in user's events).
 */
public class EdgeApplication extends Application {
    private static EdgeApplication sInstance;

    public static EdgeApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        Timing.get().addStartupSplit("EdgeApplication:onCreate");
        Iconics.init(this);
        Iconics.registerFont(new GoogleMaterial());
        Services.init(this);
    }
}
