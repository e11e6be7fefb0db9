/*
 * Returns a when it is not null, else b, which may itself be null.
 */
package co.fenlafen.android.util;

/**
 * Object helpers.
 */
public class ObjectUtil {
    public static <T> T firstNonNull(T a, T b) {
        return a != null ? a : b;
    }
}
