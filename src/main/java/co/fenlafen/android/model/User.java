/*
 * Holds a user's public fields, with its kind stored as a raw string and read leniently as a
 * UserKind, plus a helper that checks identity by id.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import co.fenlafen.android.util.PersonalName;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A user as others see it; groups and companies are users too.
 */
@Data
@IgnoreExtraProperties
public class User {
    private String id;
    private String name;
    private String avatar;
    private String kind;
    private Integer reputation;
    private String latinizedName;
    private PersonalName personalName;

    /**
     * An empty user for null.
     */
    public static User ensureUser(@Nullable User user) {
        // Lets callers read fields without null checks. The empty user has a null id, so isMe on
        // it is always false.
        return user != null ? user : new User();
    }

    @Exclude
    @JsonIgnore
    public UserKind getKindAsEnum() {
        return UserKind.asEnum(kind);
    }

    public boolean isMe(@Nullable User myself) {
        // Returns false when either id is null, so two users without ids never match.
        return myself != null && id != null && id.equals(myself.getId());
    }

    public enum UserKind {
        PERSON, COMPANY, GROUP;

        public static UserKind asEnum(String kind) {
            // A blank or unrecognised kind falls back to PERSON, so "Company " gives COMPANY and
            // "robot" gives PERSON.
            if (StringUtils.isBlank(kind)) return PERSON;
            try {
                return UserKind.valueOf(kind.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return PERSON;
            }
        }
    }
}
