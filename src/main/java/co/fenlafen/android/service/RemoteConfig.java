package co.fenlafen.android.service;

import android.content.SharedPreferences;

/**
 * Feature switches, read from the app's settings.
 */
public class RemoteConfig {
    private final SharedPreferences settings;

    RemoteConfig(SharedPreferences settings) {
        this.settings = settings;
    }

    /** Remove cards that cannot be shown from the database. */
    public boolean isAutoCleanup() {
        return settings.getBoolean("auto_cleanup", false);
    }

    /** Tell the user when a card was removed. */
    public boolean isNotifyAutoCleanup() {
        return settings.getBoolean("notify_auto_cleanup", false);
    }
}
