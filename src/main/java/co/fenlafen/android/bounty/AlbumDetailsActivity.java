/*
 * Shows one bounty as an album screen: a cover image, title, info line, more-options icon and
 * attachment list under a collapsing app bar. onCreate leaves when no user is logged in, then
 * shows a progress dialog while the bounty is fetched from the intent arguments.
 * setupScreenContent hides the dialog, builds the action listener, renders the bounty, then
 * subscribes to the bounty's database reference so later changes re-run updateScreenContent. The
 * outbound flag from the first fetch is reapplied to each update.
 */
package co.fenlafen.android.bounty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EllipsizingTextView;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.util.AppBarStateChangeListener;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.SyncFetchUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Objects;

public class AlbumDetailsActivity extends BaseActivity {

    private ImageView mHeaderImg;
    private EllipsizingTextView mTitleTv;
    private TextView mExtraInfoTv;
    private AppCompatImageView mMoreIcn;
    private LinearLayout mAttachmentsContainer;

    private DefaultBountyActionListener mBountyActionListener;

    private Bounty mLocalBounty;
    private boolean mOutboundBounty;

    /**
     * White is used for toolbar icons, both here and through refreshActionBarColors.
     */
    @Override
    protected String getActionBarViewsColorCode() {
        return "#ffffff";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Services.get().getUserService().isLoggedIn()) {
            smartFinish();
            return;
        }
        setContentView(R.layout.album_details_layout);
        initActionBar(true, true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mHeaderImg = findViewById(R.id.album_details_cover_img);
        mTitleTv = findViewById(R.id.album_details_title);
        mExtraInfoTv = findViewById(R.id.album_details_bottom_txt);
        mMoreIcn = findViewById(R.id.more_icn);
        mAttachmentsContainer = findViewById(R.id.album_details_container);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // The collapse threshold is half the default action bar height. When collapsed, the title
        // uses the collapsed style with one line and the info line is hidden; when expanded, it
        // uses two lines and the info line shows.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(ViewUtils.getDefaultActionBarHeight(this) / 2) {
            @Override
            public void onStateChanged(boolean wasCollapsed) {
                mTitleTv.setTextAppearance(AlbumDetailsActivity.this,
                        wasCollapsed ? R.style.AlbumTitleCollapsedStyle : R.style.AlbumTitleExpandedStyle);
                mTitleTv.setMaxLines(wasCollapsed ? 1 : 2);
                mExtraInfoTv.setVisibility(wasCollapsed ? View.GONE : View.VISIBLE);

            }
        });

        Bundle arguments = getIntent().getExtras();

        showProgressDialog();

        // The fetched bounty may be null; setupScreenContent handles that by hiding the progress
        // dialog and finishing.
        SyncFetchUtil.fetchArgBounty(this, this, arguments,
                bounty -> setupScreenContent(bounty, arguments));
    }

    private void setupScreenContent(Bounty bounty, Bundle arguments) {
        hideProgressDialog();
        if (bounty == null) {
            smartFinish();
            return;
        }

        mBountyActionListener = new DefaultBountyActionListener(
                this, BundleUtil.getDisplayContextFromBundle(arguments));

        // Saved so updateScreenContent can stamp the same outbound value onto each later bounty
        // object it receives.
        mOutboundBounty = bounty.isOutbound();

        updateScreenContent(bounty);

        // The reference is built from mLocalBounty, which only the updateScreenContent call above
        // sets, so that call must come first. If building the reference fails validation, the
        // error is handled and no listener is attached, so the screen stays as first rendered.
        try {
            FirebaseUtils.setupValueEventListener(this, Services.get().getBountyService().getBountyRef(mLocalBounty),
                    this::updateScreenContent, Bounty.class, Bounty::isStoredInFirebase, mLocalBounty);
        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
        }
    }

    private void updateScreenContent(Bounty bounty) {
        // Skips all re-rendering when the incoming bounty deep-equals the one already shown.
        if (Objects.deepEquals(mLocalBounty, bounty)) {
            return;
        }

        mLocalBounty = bounty;
        mLocalBounty.setOutbound(mOutboundBounty);
        ViewUtils.setRichViewText(mTitleTv, mLocalBounty, true);
        ViewUtils.displayAttachmentsPreview(mHeaderImg, mLocalBounty);
        ViewUtils.populateAlbumInfo(mExtraInfoTv, mLocalBounty);

        // Reassigned on each render so the menu acts on the latest bounty received.
        mMoreIcn.setOnClickListener(v -> mBountyActionListener.onBountyMoreOptions(bounty));

        ViewUtils.displayAttachments(this, mAttachmentsContainer, null, mLocalBounty, mLocalBounty.getDescriptionText(),
                false, ImagesCollage.ImageType.SQUARE,
                getResources().getDimensionPixelSize(R.dimen.page_half_horizontal_margins), null);
    }

    /**
     * Only replaces the stored intent so later getIntent calls see it; the screen is not
     * re-fetched here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void refreshActionBarColors() {
        IconsUtils.updateToolbarIconsColor(mToolbar, getActionBarViewsColorCode());
    }
}
