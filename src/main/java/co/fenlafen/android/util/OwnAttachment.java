package co.fenlafen.android.util;

/**
 * The owner of uploaded attachments.
 */
public abstract class OwnAttachment {
    /**
     * The id of the owner under which the attachment is stored.
     */
    public abstract String getLevel1Id();
}
