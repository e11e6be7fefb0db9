/*
 * Shows one bounty. The extras carry the bounty id, type and display context, and onCreate fetches
 * the bounty behind a progress dialog. show then places the details fragment and, for my own
 * bounty, the recommendations fragment below it. A live listener on the bounty's database
 * reference pushes each newer copy into the details fragment. A bounty that cannot be fetched
 * closes the screen.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.SyncFetchUtil;

/**
 * A bounty's details, live; for my own bounty also the responses it received.
 */
public class BountyDetailsActivity extends BaseActivity implements RecyclerFragment.OnRecyclerFragmentActionListener {
    /**
     * Fragment tags of the top and bottom panes.
     */
    private static final String DETAILS = "details";
    private static final String RECOMMENDATIONS = "recommendations";
    /**
     * Kept for the share button of the empty list; null until the fetch completes.
     */
    private Bounty mBounty;

    public static Intent newIntent(Context context, String bountyId, Bounty.BountyType type, DisplayContext displayContext) {
        Bundle extras = new Bundle();
        BundleUtil.addBountyIdToBundle(extras, bountyId);
        BundleUtil.addBountyTypeToBundle(extras, type);
        BundleUtil.addDisplayContextToBundle(extras, displayContext);
        return new Intent(context, BountyDetailsActivity.class).putExtras(extras);
    }

    public static void startActivity(Context context, Bounty bounty, DisplayContext displayContext) {
        // Builds the intent from a bounty already at hand rather than from an id and type.
        context.startActivity(BountyUtils.intent(context, BountyDetailsActivity.class, bounty, displayContext));
    }

    public static void startActivity(Context context, String bountyId, Bounty.BountyType type, DisplayContext displayContext) {
        context.startActivity(newIntent(context, bountyId, type, displayContext));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bounty_details);
        initActionBar(true, true);
        setScreenTitle(R.string.title_activity_bounty_detail);
        Bundle extras = getIntent().getExtras();
        DisplayContext displayContext = BundleUtil.getDisplayContextFromBundle(extras);
        showProgressDialog();
        // The fetch runs asynchronously. A null bounty means it could not be loaded, and the
        // screen closes instead of showing an empty card.
        SyncFetchUtil.fetchArgBounty(this, this, extras, bounty -> {
            hideProgressDialog();
            if (bounty == null) {
                smartFinish();
                return;
            }
            show(bounty, displayContext);
        });
    }

    private void show(Bounty bounty, DisplayContext displayContext) {
        mBounty = bounty;
        BountyDetailsFragment details = BountyDetailsFragment.newInstance(bounty, displayContext);
        // commitNow adds the fragment at once, so the details reference captured below is in place
        // before live updates arrive.
        getSupportFragmentManager().beginTransaction().replace(R.id.bounty_details_top, details, DETAILS).commitNow();
        boolean mine = BountyUtils.isMine(bounty);
        // The outbound flag is set on the first copy here and again on each live copy, so every
        // bind uses the same value.
        bounty.setOutbound(mine);
        if (mine) {
            findViewById(R.id.bounty_details_bottom).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.bounty_details_bottom,
                    BountyDetailRecommendationsFragment.newInstance(bounty), RECOMMENDATIONS).commitNow();
        }
        // Without an id there is no reference to listen to, so the fetched copy stays as shown.
        if (bounty.getId() != null) {
            FirebaseUtils.setupValueEventListener(this, Services.get().getBountyService().getBountyRef(bounty.getId()),
                    (Bounty live) -> {
                        if (live != null) {
                            live.setOutbound(mine);
                            details.update(live);
                        }
                    }, Bounty.class, Bounty::isStoredInFirebase, bounty);
        }
    }

    @Override
    public void onEmptyButtonClicked(int listId) {
        // Shares the bounty from the empty recommendations list; ignored before the bounty is
        // loaded.
        if (mBounty != null) AppUtil.sendShare(this, mBounty);
    }

    @Override
    public void onDataChanged(int listId, int count) {
    }
}
