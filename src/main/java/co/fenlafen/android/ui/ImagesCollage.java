/*
 * Rebuilds a grid of equally sized, centre-cropped image views: one column for a single attachment
 * and two otherwise, each loading its URL over a placeholder.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.ImageView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.util.ViewUtils;

import java.util.List;

/**
 * Attachments as a collage of images: one wide image, or two per row.
 */
public class ImagesCollage extends GridLayout {

    public ImagesCollage(Context context) {
        super(context);
    }

    public void setAttachments(List<Attachments.Attachment> attachments, ImageType type, int marginPx) {
        removeAllViews();
        int columns = attachments.size() == 1 ? 1 : 2;
        setColumnCount(columns);
        // Each cell's width is the screen width divided by the column count, less both margins. At
        // 1080 px with two columns and an 8 px margin, that is 540 - 16 = 524 px. A DEFAULT image
        // is then 524 * 3 / 4 = 393 px high, and a SQUARE one 524 px.
        int width = getResources().getDisplayMetrics().widthPixels / columns - 2 * marginPx;
        for (Attachments.Attachment attachment : attachments) {
            ImageView image = new ImageView(getContext());
            LayoutParams lp = new LayoutParams();
            lp.width = width;
            lp.height = type == ImageType.SQUARE ? width : width * 3 / 4;
            lp.setMargins(marginPx, marginPx, marginPx, marginPx);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewUtils.loadImage(image, attachment.getUrl(), R.drawable.image_placeholder, null, false, true);
            addView(image, lp);
        }
    }

    public enum ImageType {
        DEFAULT, SQUARE
    }
}
