/*
 * Helpers for attachments. The one shown makes a preview image open its attachment's URL in any
 * app that can view it.
 */
package co.fenlafen.android.attachments;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.ui.BaseActivity;

import java.util.List;

/**
 * Attachment helpers.
 */
public class AttachmentsUtils {
    /**
     * A click on the preview opens the attachment in a viewer.
     */
    public static void setupPreviewClickListener(BaseActivity activity, ImageView view, String title, String entityId,
                                                 Attachments.Attachment attachment, List<Attachments.Attachment> all,
                                                 boolean editable, @Nullable Object extra) {
        // Does nothing for an attachment without a URL. The viewer gets the title as an extra and
        // is started only when some activity resolves it, so a missing viewer app does not throw.
        view.setOnClickListener(v -> {
            if (attachment.getUrl() == null) return;
            Intent viewer = new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.getUrl()));
            viewer.putExtra(Intent.EXTRA_TITLE, title);
            if (viewer.resolveActivity(activity.getPackageManager()) != null) activity.startActivity(viewer);
        });
    }
}
