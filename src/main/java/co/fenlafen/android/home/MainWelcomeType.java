/*
 * Names the welcome the main screen gives. asEnum turns a null or unrecognized name into UNKNOWN
 * instead of throwing.
 */
package co.fenlafen.android.home;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The welcome the main screen gives when it opens.
 */
public enum MainWelcomeType {
    UNKNOWN, SIGNED_UP, INVITE_CALLBACK;

    @NonNull
    public static MainWelcomeType asEnum(@Nullable String type) {
        if (type == null) return UNKNOWN;
        try {
            // valueOf is case-sensitive, so a lower-case name also gives UNKNOWN.
            return valueOf(type);
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }
}
