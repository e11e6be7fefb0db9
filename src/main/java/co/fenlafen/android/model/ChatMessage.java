/*
 * A chat message mapped by Firebase and Jackson. Its type and flags are stored as text and turned
 * into enums when read, dropping values this client does not recognise.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A message of a chat room.
 */
@Data
@IgnoreExtraProperties
public class ChatMessage {
    private String id;
    private String msg;
    private long sentAt;
    private String authorId;
    private User author;
    private String type;
    private List<String> flags;
    private Attachments attachments;

    @Exclude
    @JsonIgnore
    public MessageType getTypeAsEnum() {
        // Blank or unknown types read as MSG; the text is trimmed and uppercased with Locale.US
        // first.
        if (StringUtils.isBlank(type)) return MessageType.MSG;
        try {
            return MessageType.valueOf(type.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException ignore) {
            return MessageType.MSG;
        }
    }

    @Exclude
    @JsonIgnore
    public Collection<MessageFlag> getFlagsAsEnums() {
        List<MessageFlag> result = new ArrayList<>();
        if (flags != null) {
            for (String flag : flags) {
                try {
                    // Unlike the type, a flag must match a constant name exactly, so
                    // "pending_agent" is skipped; a null entry throws NullPointerException, which
                    // is also caught.
                    result.add(MessageFlag.valueOf(flag));
                } catch (IllegalArgumentException | NullPointerException ignore) {
                    // unknown flag
                }
            }
        }
        // A new list on each call, empty when flags is null; changing it does not change the
        // message.
        return result;
    }

    public enum MessageType {
        MSG, STATUS, HELP, INFO
    }

    public enum MessageFlag {
        PENDING_AGENT
    }
}
