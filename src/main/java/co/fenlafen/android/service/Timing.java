package co.fenlafen.android.service;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Start-up timing: labelled splits since the process started.
 */
public class Timing {
    private static final Timing INSTANCE = new Timing();

    private final long start = SystemClock.elapsedRealtime();
    private final List<String> splits = new ArrayList<>();

    public static Timing get() {
        return INSTANCE;
    }

    public synchronized void addStartupSplit(String label) {
        long elapsed = SystemClock.elapsedRealtime() - start;
        splits.add(label + "=" + elapsed);
        Timber.d("!TIMING! %s at %d ms", label, elapsed);
    }

    public synchronized List<String> getSplits() {
        return new ArrayList<>(splits);
    }
}
