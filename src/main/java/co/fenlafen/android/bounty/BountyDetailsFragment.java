/*
 * Shows a bounty in a BountyHolder card, with a gallery pager and a comments section. The bounty
 * comes from the arguments when the view is created and from update afterwards, which the details
 * activity calls for each live change. Each call rebinds the card and refreshes the gallery, while
 * the comments are set up once. Calls made before the view exists only store the bounty for
 * onViewCreated.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.CommentsLoader;
import co.fenlafen.android.ui.CustomAttachmentsAdapter;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.BundleUtil;

import java.util.Collections;
import java.util.List;

/**
 * A bounty in full, with its comments and ratings.
 */
public class BountyDetailsFragment extends Fragment {
    private Bounty mBounty;
    /**
     * Created in onViewCreated; update stops after storing the bounty while it is null.
     */
    private BountyHolder mHolder;
    private DefaultBountyActionListener mListener;

    static BountyDetailsFragment newInstance(Bounty bounty, DisplayContext displayContext) {
        BountyDetailsFragment fragment = new BountyDetailsFragment();
        Bundle args = BundleUtil.bountyToBundle(bounty);
        BundleUtil.addDisplayContextToBundle(args, displayContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_bounty_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity activity = (BaseActivity) requireActivity();
        DisplayContext displayContext = BundleUtil.getDisplayContextFromBundle(getArguments());
        View card = view.findViewById(R.id.bounty_details_card);
        mHolder = new BountyHolder(activity, view, new ResCache(activity), card, card, displayContext,
                Lists.DisplayMode.DETAILS);
        mListener = new DefaultBountyActionListener(activity, displayContext);
        // A bounty received through update before the view existed takes precedence over the one
        // in the arguments.
        update(mBounty != null ? mBounty : BundleUtil.getBountyFromBundle(getArguments()));
    }

    /**
     * Shows the newer bounty (and, the first time, its comments).
     */
    public void update(Bounty bounty) {
        // Comments load on the first bind that has a view. E.g. when update arrives before the
        // view, mBounty is null and first is true, but the null holder returns early.
        // onViewCreated then calls update again with mBounty set, and first is true only because
        // the holder exists and comments were not yet shown. Later live updates find commentsShown
        // true, so first is false.
        boolean first = mBounty == null || getView() != null && mHolder != null && !commentsShown;
        mBounty = bounty;
        if (mHolder == null || bounty == null) return;
        mHolder.setBounty(bounty, mListener);
        showGallery(bounty);
        // A bounty without an id has no comments reference. commentsShown then stays false, so the
        // next update can try again.
        if (first && bounty.getId() != null) {
            commentsShown = true;
            LinearLayout comments = getView().findViewById(R.id.bounty_details_comments);
            new CommentsLoader(bounty, comments, (BaseActivity) requireActivity())
                    .setupComments(Services.get().getBountyService().getCommentsRef(bounty), false);
        }
    }

    private boolean commentsShown;
    private CustomAttachmentsAdapter mGalleryAdapter;

    /**
     * The bounty's gallery pictures, a card each, in a pager.
     */
    private void showGallery(Bounty bounty) {
        // Only image attachments with the gallery display style go in the pager. No attachments
        // gives an empty list and a hidden pager.
        List<Attachments.Attachment> gallery = bounty.getAttachments() == null ? Collections.emptyList()
                : bounty.getAttachments().getAttachments(Attachments.Attachment.DisplayStyle.GALLERY,
                Attachments.Attachment.AttachmentType.IMAGE);
        ViewPager pager = getView().findViewById(R.id.bounty_details_attachments_pager);
        pager.setVisibility(gallery.isEmpty() ? View.GONE : View.VISIBLE);
        // The adapter is created once; later calls refresh it, so the pager keeps the same
        // adapter.
        if (mGalleryAdapter == null) {
            mGalleryAdapter = CustomAttachmentsAdapter.setup(pager, getView().findViewById(R.id.bounty_details_attachments_indicator),
                    (BaseActivity) requireActivity(), bounty.getId(), bounty.getTitle(), gallery, true);
        } else {
            mGalleryAdapter.refreshContent(bounty.getTitle(), bounty.getId(), gallery);
        }
    }
}
