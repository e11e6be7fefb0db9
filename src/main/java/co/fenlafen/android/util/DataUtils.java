package co.fenlafen.android.util;

import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseException;

import timber.log.Timber;

/**
 * Reads models from snapshots.
 */
public class DataUtils {
    /**
     * The snapshot's value as the class; null when it is missing or cannot be read.
     */
    @Nullable
    public static <T> T getValue(DataSnapshot snapshot, Class<T> klass) {
        return getValue(snapshot, klass, DataUtils.class);
    }

    @Nullable
    public static <T> T getValue(DataSnapshot snapshot, Class<T> klass, Class<?> caller) {
        if (snapshot == null || !snapshot.exists()) {
            return null;
        }
        try {
            return snapshot.getValue(klass);
        } catch (DatabaseException e) {
            Timber.w(e, "%s: cannot read %s at %s", caller.getSimpleName(), klass.getSimpleName(), snapshot.getKey());
            return null;
        }
    }
}
