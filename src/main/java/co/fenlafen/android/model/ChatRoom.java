package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Chat rooms; only their types are read on the client.
 */
public class ChatRoom {

    public enum RoomType {
        PRIVATE, GROUP, SUPPORT, SURVEY_CHOICE;

        /**
         * PRIVATE for null or an unknown name.
         */
        public static RoomType asEnum(@Nullable String type) {
            if (StringUtils.isBlank(type)) return PRIVATE;
            try {
                return RoomType.valueOf(type.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return PRIVATE;
            }
        }
    }
}
