/*
 * Holds a user or group profile as stored, with the join policy kept as a string and parsed
 * through Group.JoiningStrategy on demand. The nested BasicInfo and Stats carry the personal
 * details and the member count.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * The profile of a user or group: who it is, its description and join policy, the work
 * profile's basic info and the ID documents.
 */
@Data
@IgnoreExtraProperties
public class UserProfile {
    private User user;
    private String description;
    private String joiningStrategy;
    private BasicInfo basicInfo;
    private Attachments attachments;
    private Stats stats;

    /**
     * Parsed on each call and excluded from Firebase and Jackson mapping.
     */
    @Exclude
    @JsonIgnore
    public Group.JoiningStrategy getJoiningStrategyAsEnum() {
        return Group.JoiningStrategy.asEnum(joiningStrategy);
    }

    @Data
    public static class BasicInfo {
        private String firstName;
        private String middleName;
        private String lastName;
        private String secondLastName;
        private String latinizedName;
        private String gender;
        private String email;
        private MailingAddress address;
        private String dob;
        private String citizenship;
    }

    @Data
    public static class Stats {
        /**
         * Because this is a primitive, a missing count reads as 0.
         */
        private int members;
    }

    public enum Gender {
        MALE, FEMALE;

        @Nullable
        public static Gender asEnum(@Nullable String gender) {
            // Unlike UserKind, which falls back to PERSON, a blank or unrecognised gender gives
            // null, so callers must check for it; "female" gives FEMALE.
            if (StringUtils.isBlank(gender)) return null;
            try {
                return Gender.valueOf(gender.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return null;
            }
        }
    }

    public enum PhotoType {
        FRONT, BACK
    }

    public enum IdentityCardType {
        ID_CARD, PASSPORT, DRIVING_LICENSE, RESIDENCE_PERMIT
    }
}
