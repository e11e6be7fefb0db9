package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

/**
 * One user's view of a chat room: the room, who it is with and what it is about.
 */
@Data
@IgnoreExtraProperties
public class UserChat {
    private String roomId;
    private String roomShortId;
    private String roomType;
    private User myself;
    private User collocutor;
    /** The real person behind a company or group collocutor. */
    private User realCollocutor;
    private User group;
    private String bountyId;
    private String choice;
    private String lastMessage;
    private long updatedAt;
    private boolean unread;

    @Exclude
    @JsonIgnore
    public ChatRoom.RoomType getRoomTypeAsEnum() {
        return ChatRoom.RoomType.asEnum(roomType);
    }

    @Nullable
    @Exclude
    @JsonIgnore
    public User getEffectiveRealCollocutor() {
        return realCollocutor != null ? realCollocutor : collocutor;
    }
}
