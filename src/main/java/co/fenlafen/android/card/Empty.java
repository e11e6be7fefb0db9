/*
 * Picks the value unless it is null, in which case the fallback, which may itself be null.
 */
package co.fenlafen.android.card;

import androidx.annotation.Nullable;

/**
 * Placeholders for missing values.
 */
public class Empty {
    public static <T> T safeEmpty(@Nullable T value, T fallback) {
        return value != null ? value : fallback;
    }
}
