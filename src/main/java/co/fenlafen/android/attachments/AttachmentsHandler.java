/*
 * Lets a fragment pick an attachment. setup stores the owner and callback and shows a dialog of
 * the given sources. pick remembers the chosen source's attachment type and starts a camera or
 * content-picker activity from the host. The host must pass its onActivityResult calls here, and
 * this handler turns the returned URI into an Attachment for the callback. setup must run first,
 * since results are ignored while no callback is set.
 */
package co.fenlafen.android.attachments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.ui.MoreMenuAttachmentSource;
import co.fenlafen.android.util.OnCompleteListener;
import co.fenlafen.android.util.OwnAttachment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an attachment for an owner: the user chooses a source (camera, gallery, file), the picked
 * content becomes the attachment. The host forwards its activity results.
 */
public class AttachmentsHandler {
    /**
     * Request code the host's results are matched against; results with other codes are left to
     * the host.
     */
    public static final int REQ_PICK = 4711;

    private final Fragment host;
    private OwnAttachment owner;
    private OnCompleteListener<Attachments.Attachment> onAttachment;
    private Attachments.Attachment.AttachmentType pickedType;

    public AttachmentsHandler(Fragment host) {
        this.host = host;
    }

    public void setup(OwnAttachment owner, OnCompleteListener<Attachments.Attachment> onAttachment,
                      MoreMenuAttachmentSource.AttachmentSourceOptions... sources) {
        this.owner = owner;
        this.onAttachment = onAttachment;
        List<String> labels = new ArrayList<>();
        for (MoreMenuAttachmentSource.AttachmentSourceOptions source : sources) {
            // Labels are built in the order of sources, so the dialog's index picks the matching
            // source.
            labels.add(host.getString(labelOf(source)));
        }
        new MaterialDialog.Builder(host.requireContext())
                .title(R.string.title_add_attachment)
                .items(labels)
                .itemsCallback((dialog, view, which, text) -> pick(sources[which]))
                .show();
    }

    private static int labelOf(MoreMenuAttachmentSource.AttachmentSourceOptions source) {
        switch (source) {
            case CAMERA:
                return R.string.lbl_camera;
            case GALLERY:
                return R.string.lbl_gallery;
            // Any source other than camera and gallery gets the file label.
            default:
                return R.string.lbl_file;
        }
    }

    private void pick(MoreMenuAttachmentSource.AttachmentSourceOptions source) {
        // Stored for the result, which carries only a URI and not the type.
        pickedType = source.getProduces();
        // The camera source uses the image-capture action. Every other source opens a content
        // picker, filtered to PDFs when the source produces PDFs and to images otherwise.
        Intent intent = source == MoreMenuAttachmentSource.AttachmentSourceOptions.CAMERA
                ? new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType(
                pickedType == Attachments.Attachment.AttachmentType.PDF ? "application/pdf" : "image/*");
        host.startActivityForResult(intent, REQ_PICK);
    }

    /**
     * @return whether the result was this handler's
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQ_PICK || onAttachment == null) return false;
        // A cancelled pick, or one without data, still counts as handled and reports null to the
        // callback.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (uri == null) {
            onAttachment.onComplete(null);
            return true;
        }
        Attachments.Attachment attachment = new Attachments.Attachment();
        attachment.setUrl(uri.toString());
        attachment.setType(pickedType.name());
        // The title is the owner's level-1 id when an owner was set.
        attachment.setTitle(owner != null ? owner.getLevel1Id() : null);
        onAttachment.onComplete(attachment);
        return true;
    }
}
