/*
 * Works out a chat room's title from its type and the name that fits that type, and falls back to
 * a room text built from the short id.
 */
package co.fenlafen.android.util;

import android.content.Context;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;

import org.apache.commons.lang3.StringUtils;

/**
 * Chat helpers.
 */
public class ChatUtils {
    public static String getRoomName(Context context, UserChat chat) {
        return getRoomName(context, chat.getRoomTypeAsEnum(), chat.getRoomShortId(), chat.getCollocutor(),
                chat.getGroup(), chat.getChoice());
    }

    /**
     * The collocutor for a private room, the group for group and support rooms, the choice for a
     * survey room; else the room's short id.
     */
    public static String getRoomName(Context context, ChatRoom.RoomType type, @Nullable String roomShortId,
                                     @Nullable User user, @Nullable User group, @Nullable String choice) {
        switch (type) {
            case PRIVATE:
                if (user != null && StringUtils.isNotEmpty(user.getName())) return user.getName();
                break;
            case GROUP:
            case SUPPORT:
                if (group != null && StringUtils.isNotEmpty(group.getName())) return group.getName();
                break;
            case SURVEY_CHOICE:
                // A survey room shows the choice through a format string, not the bare choice.
                if (StringUtils.isNotEmpty(choice)) return context.getString(R.string.frm_choice_room, choice);
                break;
        }
        // Reached for every other room type, and whenever the fitting name is missing or empty,
        // e.g. a private room whose collocutor has no name. A null short id becomes an empty
        // string.
        return context.getString(R.string.frm_room, StringUtils.defaultString(roomShortId));
    }
}
