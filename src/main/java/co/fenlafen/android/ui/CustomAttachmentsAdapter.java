/*
 * Shows a list of attachments as swipeable pages in a ViewPager, with a CircleIndicator of dots
 * that is hidden when there is at most one page. Callers go through setup, which sets the pager's
 * padding and margins, creates the adapter, attaches it to the pager and registers the indicator's
 * observer so the dots follow data changes. refreshContent refills the same list and notifies the
 * pager, and getItemPosition makes every page rebuild. Each page shows a description, a preview
 * and a details button. The button resolves the attachment's action URL: promotion routes load the
 * promotion once from the database and open a reward dialog, other routes start their activity,
 * and URLs that do not resolve show a warning.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.dialogs.RewardDetailsDialogFragment;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.routing.PromotionRoute;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.apache.commons.lang3.StringUtils;

public class CustomAttachmentsAdapter extends PagerAdapter {

    /**
     * Serves as the Context for inflating views and reading colors, and hosts the progress and
     * reward dialogs.
     */
    private final BaseActivity mBaseActivity;
    private final LayoutInflater mLayoutInflater;

    /**
     * Kept so refreshAdapter can show or hide the dots whenever the content changes.
     */
    private final CircleIndicator mCircleIndicator;

    /**
     * Created by the first refreshContent call in the constructor and then only cleared and
     * refilled. The same list object, not a copy, is passed to each page's preview click listener.
     */
    private List<Attachments.Attachment> mAttachments;
    private String mEntityId;
    private String mTitle;

    /**
     * Private, so adapters come only from setup, which also wires the pager and the indicator.
     */
    private CustomAttachmentsAdapter(BaseActivity baseActivity,
            CircleIndicator circleIndicator,
            String entityId,
            String title,
            @Nullable List<Attachments.Attachment> attachments) {
        mBaseActivity = baseActivity;
        mCircleIndicator = circleIndicator;
        mLayoutInflater = LayoutInflater.from(baseActivity);
        refreshContent(title, entityId, attachments);
    }

    @NonNull
    public static CustomAttachmentsAdapter setup(@NonNull ViewPager viewPager,
            @NonNull CircleIndicator circleIndicator,
            BaseActivity baseActivity,
            String entityId,
            String title,
            @Nullable List<Attachments.Attachment> attachments,
            boolean isBounty) {

        // The left and right padding differ, and with clipToPadding false (the non-bounty case)
        // neighbouring pages are drawn into the padded edges instead of being clipped.
        viewPager.setPadding(baseActivity.getResources().getDimensionPixelSize(R.dimen.main_margin_large), 0,
                baseActivity.getResources().getDimensionPixelSize(R.dimen.main_margin_normal), 0);
        viewPager.setPageMargin(baseActivity.getResources().getDimensionPixelSize(R.dimen.default_padding));
        viewPager.setClipToPadding(isBounty);

        CustomAttachmentsAdapter adapter = new CustomAttachmentsAdapter(baseActivity,
                circleIndicator,
                entityId,
                title,
                attachments);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        // Registering the indicator's observer lets it redraw its dots each time refreshAdapter
        // calls notifyDataSetChanged.
        adapter.registerDataSetObserver(circleIndicator.getDataSetObserver());
        return adapter;
    }

    private void refreshAdapter() {
        // With 0 or 1 attachment the dots are GONE; with 2 or more they are VISIBLE.
        mCircleIndicator.setVisibility(mAttachments.size() > 1 ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    private void showPromotionDialog(@NonNull String promotionId) {
        // Reads the promotion once rather than subscribing to it. A null result from DataUtils
        // shows a load-failure warning, and otherwise the promotion is turned into a Reward for
        // the details dialog.
        Services.get()
                .getBountyService()
                .getPromotionRef(promotionId)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        mBaseActivity.hideProgressDialog();
                        Salute.warn(mBaseActivity, R.string.lbl_cancelled).show();
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Promotion promotion = DataUtils.getValue(dataSnapshot, Promotion.class);
                        if (promotion == null) {
                            Salute.warn(mBaseActivity, R.string.msg_failed_to_load_promotion).show();
                        } else {
                            RewardDetailsDialogFragment.show(mBaseActivity, Reward.valueOf(promotion));
                        }
                    }
                });
    }

    /**
     * refreshContent may change what a page shows, so no page is kept as it is.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Each page object is its inflated view, which is also why isViewFromObject compares by
        // identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated with attachToRoot false and added by hand at the end, so the
        // container holds it exactly once.
        View view = mLayoutInflater.inflate(R.layout.custom_attachment_item, container, false);
        ViewUtils.setRoundedColorBackground(view,
                ContextCompat.getColor(mBaseActivity, R.color.edge_light_grey),
                R.dimen.default_corner_radius);

        // noinspection ConstantConditions
        final Attachments.Attachment attachment = mAttachments.get(position);

        TextView description = view.findViewById(R.id.custom_attachment_item_description_tv);
        // Uses the title unless it is null or empty, in which case it falls back to the note.
        description.setText(StringUtils.firstNonEmpty(attachment.getTitle(), attachment.getNote()));
        description.setSelected(true);

        TextView detailsButton = view.findViewById(R.id.custom_attachment_item_details_btn);
        int labelRes;
        // Promotion attachments get an orange "offer" button and every other meaning gets a green
        // "details" button.
        if (attachment.getMeaningAsEnum() == Attachments.Attachment.Meaning.PROMOTION) {
            ViewUtils.setRoundedColorBackground(detailsButton,
                    ContextCompat.getColor(mBaseActivity, R.color.edge_orange),
                    R.dimen.smaller_corner_radius);
            labelRes = R.string.lbl_offer;
        } else {
            ViewUtils.setRoundedColorBackground(detailsButton,
                    ContextCompat.getColor(mBaseActivity, R.color.edge_green),
                    R.dimen.smaller_corner_radius);
            labelRes = R.string.lbl_details;
        }
        // Upper-cased with the root locale, so the result does not depend on the device language.
        detailsButton.setText(StringUtils.toRootUpperCase(container.getContext().getString(labelRes)));
        // The route is resolved when the button is clicked, not when the page is bound. A
        // PromotionRoute opens the dialog in place, any other route starts its own activity, and
        // null shows the URL in a short warning.
        detailsButton.setOnClickListener(v -> {
            Router router = new Router(v.getContext());

            Route route = router.getRoute(attachment.getActionUrl());

            if (route instanceof PromotionRoute) {
                showPromotionDialog(((PromotionRoute) route).getPromotionId());
            } else if (route != null) {
                route.startActivity();
            } else {
                Salute.warn(
                        v.getContext(),
                        v.getContext().getString(R.string.lbl_failed_to_handle_frm, attachment.getActionUrl()),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });

        ImageView previewView = view.findViewById(R.id.custom_attachment_item_icon);

        // CENTER_INSIDE scales the preview down to fit without cropping it.
        ViewUtils.displayAttachment(mBaseActivity, previewView, attachment, 1, false,
                ImageView.ScaleType.CENTER_INSIDE);

        // Passes the full attachment list along with this attachment, plus the title and entity id
        // stored by refreshContent.
        AttachmentsUtils.setupPreviewClickListener(mBaseActivity, previewView, mTitle, mEntityId,
                attachment, mAttachments, false, null);

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == obj;
    }

    public void refreshContent(@Nullable String title,
            @Nullable String entityId,
            @Nullable List<Attachments.Attachment> attachments) {
        // Reusing the one list keeps the reference already passed to existing preview listeners.
        if (mAttachments == null) {
            mAttachments = new ArrayList<>();
        } else {
            mAttachments.clear();
        }

        // A null title is stored as an empty string, while the entity id is stored as given and
        // may be null.
        mTitle = ObjectUtil.firstNonNull(title, "");
        mEntityId = entityId;
        // Null or empty input leaves the list empty, so getCount returns 0 and the dots are
        // hidden.
        if (attachments != null && !attachments.isEmpty()) {
            mAttachments.addAll(attachments);
        }

        refreshAdapter();
    }
}
