/*
 * Holds a list of attachments and selects them by display style and type. Attachment keeps type,
 * meaning and display style as raw strings and reads each through asEnum. asEnum trims and
 * upper-cases the string and falls back to IMAGE, NONE or INLINE when it is blank or unrecognized,
 * and getAttachments matches on those defaults too.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * The attachments of a bounty, message or profile.
 */
@Data
public class Attachments {
    private List<Attachment> attachments;

    /**
     * The attachments of the style and type; never null.
     */
    @Exclude
    @JsonIgnore
    public List<Attachment> getAttachments(Attachment.DisplayStyle style, Attachment.AttachmentType type) {
        // A new list on every call. It is empty when there are no attachments, so callers never
        // get null.
        List<Attachment> result = new ArrayList<>();
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                // Compares the parsed values, so an attachment with no type and no display style
                // counts as an INLINE IMAGE.
                if (attachment.getDisplayStyleAsEnum() == style && attachment.getTypeAsEnum() == type) {
                    result.add(attachment);
                }
            }
        }
        return result;
    }

    @Data
    public static class Attachment {
        private String url;
        private String title;
        private String note;
        private String type;
        private String meaning;
        private String displayStyle;
        private String actionUrl;

        @Exclude
        @JsonIgnore
        public AttachmentType getTypeAsEnum() {
            return asEnum(AttachmentType.class, type, AttachmentType.IMAGE);
        }

        @Exclude
        @JsonIgnore
        public Meaning getMeaningAsEnum() {
            return asEnum(Meaning.class, meaning, Meaning.NONE);
        }

        @Exclude
        @JsonIgnore
        public DisplayStyle getDisplayStyleAsEnum() {
            return asEnum(DisplayStyle.class, displayStyle, DisplayStyle.INLINE);
        }

        private static <E extends Enum<E>> E asEnum(Class<E> klass, String name, E fallback) {
            if (StringUtils.isBlank(name)) return fallback;
            try {
                // " pdf " becomes PDF. Locale.US keeps the upper-casing the same whatever the
                // device locale is.
                return Enum.valueOf(klass, name.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return fallback;
            }
        }

        public enum AttachmentType {
            IMAGE, PDF, YOUTUBE, CUSTOM
        }

        public enum Meaning {
            NONE, PROMOTION
        }

        public enum DisplayStyle {
            INLINE, GALLERY
        }
    }
}
