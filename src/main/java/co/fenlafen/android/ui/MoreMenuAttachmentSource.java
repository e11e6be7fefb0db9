/*
 * Names the attachment sources, each tied to the attachment type it yields, and selects those
 * whose type is allowed.
 */
package co.fenlafen.android.ui;

import co.fenlafen.android.model.Attachments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where an attachment comes from.
 */
public class MoreMenuAttachmentSource {

    public enum AttachmentSourceOptions {
        CAMERA(Attachments.Attachment.AttachmentType.IMAGE),
        GALLERY(Attachments.Attachment.AttachmentType.IMAGE),
        FILE(Attachments.Attachment.AttachmentType.PDF);

        private final Attachments.Attachment.AttachmentType produces;

        AttachmentSourceOptions(Attachments.Attachment.AttachmentType produces) {
            this.produces = produces;
        }

        /**
         * The sources that give one of the types.
         */
        public static AttachmentSourceOptions[] filter(Attachments.Attachment.AttachmentType... allowed) {
            // Results keep declaration order: filter(IMAGE) gives CAMERA then GALLERY, filter(PDF)
            // gives FILE, and no arguments give an empty array.
            List<AttachmentSourceOptions> result = new ArrayList<>();
            List<Attachments.Attachment.AttachmentType> types = Arrays.asList(allowed);
            for (AttachmentSourceOptions option : values()) {
                if (types.contains(option.produces)) result.add(option);
            }
            // toArray with a zero-length array allocates a result of the right size and of the
            // enum's array type.
            return result.toArray(new AttachmentSourceOptions[0]);
        }

        public Attachments.Attachment.AttachmentType getProduces() {
            return produces;
        }
    }
}
