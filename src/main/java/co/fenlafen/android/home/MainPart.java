package co.fenlafen.android.home;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A part of the main screen: a tab, or an action of it.
 */
public enum MainPart {
    STREAM, MY_BOUNTIES, NEW, CHATS, NOTIFICATIONS, MARKET, JOBS, WORK_PROFILE, HUB, BOOKMARKS, APP_UPDATE, UNKNOWN;

    @NonNull
    public static MainPart asEnum(@Nullable String part) {
        if (part == null) return UNKNOWN;
        try {
            return valueOf(part);
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }
}
