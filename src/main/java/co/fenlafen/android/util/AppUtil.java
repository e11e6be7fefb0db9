package co.fenlafen.android.util;

import android.os.Looper;

/**
 * Static app helpers.
 */
public class AppUtil {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
