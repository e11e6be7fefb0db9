/*
 * Binds a contest bounty into a list row: author details, a description cut to two lines, a fixed
 * cover image under a rounded dark overlay, and a button that shows a trophy icon when the bounty
 * has a reward. Clicks on the author's picture, name or reputation all reach
 * listener.onUserSelected, and the button reaches onBountySelected. The HolderHelper methods give
 * the author preference used here and the views used for shared transitions.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnBountyActionListener;
import co.fenlafen.android.databinding.ContestStreamLayoutBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.HolderHelper;
import co.fenlafen.android.util.ViewUtils;

public class ContestStreamHolder extends RecyclerView.ViewHolder implements HolderHelper {

    private static final int DESCRIPTION_MAX_LINES = 2;
    private final ContestStreamLayoutBinding mBinding;

    public ContestStreamHolder(ContestStreamLayoutBinding binding) {
        super(binding.getRoot());
        mBinding = binding;
        // Set once here, because every bind keeps the same two-line limit.
        mBinding.description.setMaxLines(DESCRIPTION_MAX_LINES);
    }

    public void setBounty(@NonNull final Bounty bounty, final OnBountyActionListener listener) {
        // The author shown depends on the AUTO preference returned by getAuthorPref.
        final User author = ViewUtils.getDisplayAuthor(bounty, getAuthorPref());
        final Context context = itemView.getContext();
        // The reputation view gets a white colour as its tag before it is passed to populateUser.
        mBinding.userReputation.setTag(ContextCompat.getColor(context,
                R.color.color_white));

        ViewUtils.populateUser(context, author, mBinding.userName,
                mBinding.userPicture, mBinding.userReputation);
        ViewUtils.setRichViewText(mBinding.description, bounty, false);
        mBinding.contestStreamCoverImg.setImageResource(R.drawable.startup_bkg);
        ViewUtils.setRoundedColorBackground(ContextCompat.getColor(context,
                R.color.color_black_50op), R.dimen.tag_corner_radius, mBinding.coverOverlay);
        mBinding.userPicture.setOnClickListener(v -> listener.onUserSelected(this, author));
        // Name and reputation forward to the picture's click, so one listener handles all three
        // author views.
        mBinding.userName.setOnClickListener(v -> mBinding.userPicture.callOnClick());
        mBinding.userReputation.setOnClickListener(v -> mBinding.userPicture.callOnClick());
        mBinding.contestStreamBtn.setOnClickListener(v -> listener.onBountySelected(this, bounty));

        // A bounty without a reward gives a null drawable, which also removes a trophy left over
        // when the holder is reused for another bounty.
        Drawable drawable = bounty.hasReward() ? ContextCompat
                .getDrawable(context, R.drawable.ic_baseline_emoji_events_24) : null;

        if (drawable != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context,
                    R.color.color_white));
        }
        mBinding.contestStreamBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        ViewUtils.listenToSelectableTextViewClicks(mBinding.description, v -> {
            // clicks on the description are ignored
        });
    }

    @Override
    public AuthorPref getAuthorPref() {
        return AuthorPref.AUTO;
    }

    @Override
    public View getDetailsAnimatedView() {
        // The cover image is the view shared with the bounty details transition.
        return mBinding.contestStreamCoverImg;
    }

    @Override
    public View getUserAnimatedView() {
        return mBinding.userPicture;
    }
}
