package co.fenlafen.android.util;

import java.util.Locale;

/**
 * Reward helpers.
 */
public class RewardUtils {
    /**
     * "m:ss" of the remaining time, rounded up to the second.
     */
    public static String formatRemainingTime(long millis) {
        long seconds = Math.max(0, (millis + 999) / 1000);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
