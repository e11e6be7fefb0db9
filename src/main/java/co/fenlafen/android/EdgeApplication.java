package co.fenlafen.android;

import android.app.Application;

import timber.log.Timber;

/**
 * The application: sets up what every screen relies on at process start.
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
    }
}
