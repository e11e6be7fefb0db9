/*
 * Logs labelled start-up splits, each as the milliseconds since this class was loaded, measured
 * with elapsedRealtime so wall-clock changes do not skew them.
 */
package co.fenlafen.android.service;

import android.os.SystemClock;

import timber.log.Timber;

/**
 * Start-up timing: labelled splits since the process started, logged.
 */
public class Timing {
    private static final Timing INSTANCE = new Timing();

    private final long start = SystemClock.elapsedRealtime();

    public static Timing get() {
        return INSTANCE;
    }

    public void addStartupSplit(String label) {
        Timber.d("!TIMING! %s at %d ms", label, SystemClock.elapsedRealtime() - start);
    }
}
