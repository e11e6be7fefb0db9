/*
 * Sorts a chat message's attachments into two groups. Attachments typed YOUTUBE contribute their
 * URLs to the YouTube list, and every other attachment goes to the inline list. YouTube links
 * found in the message text are then added to the same list. Both lists are filled once, in the
 * constructor.
 */
package co.fenlafen.android.chat;

import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The attachments of a message: its inline ones, and the YouTube links of its text.
 */
public class ChatMessageAttachments {
    private static final Pattern YOUTUBE = Pattern.compile(
            "https?://(?:www\\.)?(?:youtube\\.com/watch\\?v=|youtu\\.be/)[\\w-]+\\S*");

    private final List<Attachments.Attachment> inlineAttachments = new ArrayList<>();
    private final List<String> youtubeAttachments = new ArrayList<>();

    public ChatMessageAttachments(ChatMessage message) {
        if (message.getAttachments() != null && message.getAttachments().getAttachments() != null) {
            for (Attachments.Attachment attachment : message.getAttachments().getAttachments()) {
                if (attachment.getTypeAsEnum() == Attachments.Attachment.AttachmentType.YOUTUBE) {
                    // Typed YouTube attachments come before links from the text, and the same link
                    // in both places is listed twice.
                    youtubeAttachments.add(attachment.getUrl());
                } else {
                    inlineAttachments.add(attachment);
                }
            }
        }
        if (message.getMsg() != null) {
            Matcher matcher = YOUTUBE.matcher(message.getMsg());
            while (matcher.find()) youtubeAttachments.add(matcher.group());
        }
    }

    public boolean hasAttachments() {
        // True when either list has anything, whether it came from the attachments or from the
        // text.
        return !inlineAttachments.isEmpty() || !youtubeAttachments.isEmpty();
    }

    public List<Attachments.Attachment> getInlineAttachments() {
        // The internal lists are returned as they are, so a caller that changes them changes this
        // object.
        return inlineAttachments;
    }

    public List<String> getYoutubeAttachments() {
        return youtubeAttachments;
    }
}
