/*
 * A response to a bounty, mapped by Firebase and Jackson with accessors generated by Lombok. The
 * type and status are kept as text and read through lenient parsers, so neither getter returns
 * null.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A response to a bounty: an answer, a choice of a survey or an application.
 */
@Data
@IgnoreExtraProperties
public class BountyResponse {
    private String id;
    private String bountyId;
    private String type;
    private String status;
    /**
     * The id that Bounty.getMyResponse compares with the user's id; author may hold the full user.
     */
    private String authorId;
    private User author;
    private String choice;
    private String message;
    private long createdAt;

    @Exclude
    @JsonIgnore
    public ResponseType getTypeAsEnum() {
        return ResponseType.asEnum(type);
    }

    @Exclude
    @JsonIgnore
    public ResponseStatus getStatusAsEnum() {
        return ResponseStatus.asEnum(status);
    }

    public enum ResponseType {
        MESSAGE, CHOICE, APPLICATION;

        public static ResponseType asEnum(String type) {
            // A blank or unrecognised type reads as a plain MESSAGE.
            if (StringUtils.isBlank(type)) return MESSAGE;
            try {
                return ResponseType.valueOf(type.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return MESSAGE;
            }
        }
    }

    public enum ResponseStatus {
        PENDING, ACCEPTED, REJECTED;

        public static ResponseStatus asEnum(String status) {
            // A response with no status, or an unknown one, reads as PENDING, meaning it is still
            // waiting for a decision.
            if (StringUtils.isBlank(status)) return PENDING;
            try {
                return ResponseStatus.valueOf(status.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return PENDING;
            }
        }
    }

    public enum SortKey {
        SORT_ORDER_RECENT
    }
}
