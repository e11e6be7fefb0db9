/*
 * Lets the user pick a picture, or also a PDF for some identity card types, for one side of an
 * identity card, and shows what was picked. A click opens the attachments handler with the allowed
 * sources. The handler's callback passes the chosen URL to populate, which loads the preview, sets
 * the "+" or PDF indicator and tells the listener which photo type changed. getOwnAttachment
 * creates one OwnAttachment on first use and reuses it on every later click.
 */
package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsHandler;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.OnCompleteListener;
import co.fenlafen.android.util.OwnAttachment;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

/**
 * The only constructor needs an activity, handler and listener, so this view can only be built in
 * code and never inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class AddImageLayout extends ConstraintLayout {

    private final UserProfile.PhotoType mPhotoType;
    private final ImageView mIconView;
    private final TextView mAddIndicator;
    private final OnCompleteListener<UserProfile.PhotoType> mListener;
    /**
     * Lazily filled by getOwnAttachment; stays empty until the first click or external call.
     */
    private final AtomicReference<Object> ownAttachment = new AtomicReference<>();
    /**
     * The last URL given to populate; null or empty means nothing is chosen yet.
     */
    private String mUrl;

    public AddImageLayout(@NonNull final Activity activity,
                          final UserProfile.IdentityCardType type,
                          @NonNull final UserProfile.PhotoType photoType,
                          @NonNull final AttachmentsHandler handler,
                          @NonNull final OnCompleteListener<UserProfile.PhotoType> listener){
        super(activity);
        // Inflating into this layout must come before the findViewById calls below, which would
        // otherwise return null.
        LayoutInflater.from(activity).inflate(R.layout.add_image_holder, this);
        mAddIndicator = findViewById(R.id.add_image_indicator);
        final TextView labelView = findViewById(R.id.add_image_text);
        labelView.setText(getLabel(type, photoType));
        mIconView = findViewById(R.id.add_image_icon);
        mListener = listener;
        mPhotoType = photoType;
        setOnClickListener(v -> {
            // Identity types that take attachments only accept images or PDFs; every other type
            // accepts images alone.
            final MoreMenuAttachmentSource.AttachmentSourceOptions[] types =
                    UserUtil.isAttachmentOnly(type) ?
                            MoreMenuAttachmentSource.AttachmentSourceOptions
                                    .filter(Attachments.Attachment.AttachmentType.IMAGE,
                                            Attachments.Attachment.AttachmentType.PDF)
                            :
                            MoreMenuAttachmentSource.AttachmentSourceOptions
                                    .filter(Attachments.Attachment.AttachmentType.IMAGE);
            // A null attachment from the handler becomes a null URL, which resets the view to its
            // empty "+" state and still notifies the listener.
            handler.setup(getOwnAttachment(), attachment -> {
                final String url = attachment == null ? null : attachment.getUrl();
                populate(url, true);
            }, types);
            Tools.hideKeyboard(activity);
        });
    }

    @NonNull
    private CharSequence getLabel(final UserProfile.IdentityCardType idType,
                                  final UserProfile.PhotoType photoType) {
        // FRONT gets the front-page label and any other photo type gets the back-page label; for
        // optional sides that label is wrapped with the optional label through the two-argument
        // format string.
        final String typeLabel = getContext().getString(photoType == UserProfile.PhotoType.FRONT ?
                R.string.lbl_front_page : R.string.lbl_back_page);
        return UserUtil.isPhotoTypeOptional(idType, photoType) ? getContext()
                .getString(R.string.frm_par_frm_par, typeLabel, getContext()
                        .getString(R.string.lbl_optional)) : typeLabel;
    }

    /**
     * Double-checked creation: the unlocked read avoids locking once a value exists, and the
     * second read under the lock ensures only one OwnAttachment is ever stored.
     */
    public OwnAttachment getOwnAttachment() {
        Object value = ownAttachment.get();
        if (value == null) {
            synchronized (ownAttachment) {
                value = ownAttachment.get();
                if (value == null) {
                    value = new OwnAttachment() {
                        @Override
                        public String getLevel1Id() {
                            // The user id is read from the current user on each call, not captured
                            // when the object is created.
                            return Services.get().getCurrentUser().getUid();
                        }
                    };
                    ownAttachment.set(value);
                }
            }
        }
        return value == ownAttachment ? null : (OwnAttachment) value;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Pass notify as false to show a stored URL without firing the listener; the click callback
     * always passes true.
     */
    public void populate(@Nullable final String url, final boolean notify) {
        mUrl = url;
        final boolean valid = !TextUtils.isEmpty(url);
        ViewUtils.loadImage(mIconView, url, R.drawable.bg_light_blue_selector, null, false, true);
        if (valid) {
            mIconView.setBackground(null);
            // A URL containing "docs" is shown as a document: the indicator stays visible with no
            // text and a green PDF icon on its right side.
            if (StringUtils.contains(url, "docs")) {
                mAddIndicator.setVisibility(View.VISIBLE);
                mAddIndicator.setText("");
                final IconicsDrawable drawable = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_picture_as_pdf)
                        .color(ContextCompat.getColor(getContext(), R.color.edge_green))
                        .sizeDp(24);
                mAddIndicator.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                // For an ordinary image the preview alone is enough, so the indicator is hidden.
                mAddIndicator.setVisibility(View.GONE);
            }
        } else {
            // With a null or empty URL the indicator shows the add prompt again, without a PDF's
            // icon.
            mAddIndicator.setVisibility(View.VISIBLE);
            mAddIndicator.setText("+");
            mAddIndicator.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (notify) {
            mListener.onComplete(mPhotoType);
        }
    }
}
