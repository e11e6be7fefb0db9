/*
 * Lists the responses sent to one bounty in a recycler view that RecyclerFragment provides. The
 * bounty travels through the fragment's arguments bundle and is read back in onViewCreated. It is
 * used to build a Firebase query of its inbound responses, sorted most recent first. An adapter
 * wraps that query, and when loading finishes it hides progress, sets the empty state and reports
 * the item count to the listener under index 2.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.response.BountyResponsesAdapter;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

public class BountyDetailRecommendationsFragment extends RecyclerFragment {

    private BountyResponsesAdapter mAdapter;

    public BountyDetailRecommendationsFragment() {
    }

    /**
     * The bounty is stored in the arguments rather than a field so that Android restores it when
     * it recreates the fragment.
     */
    public static BountyDetailRecommendationsFragment newInstance(@NonNull Bounty bounty) {
        BountyDetailRecommendationsFragment fragment = new BountyDetailRecommendationsFragment();

        Bundle args = BundleUtil.bountyToBundle(bounty);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getEmptyStateIconResId() {
        return R.drawable.es_no_results;
    }

    @Override
    protected int getButtonTextResId() {
        return R.string.share_bounty_and_attract_people;
    }

    @Override
    protected void onEmptyStateButtonClick() {
        // Passes 2, the same index used in onDataChanged below, so the listener can tell this
        // list's events apart.
        mOnRecyclerFragmentActionListener.onEmptyButtonClicked(2);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
        Query query = Services.get().getResponseService().getInboundResponsesByBountySortedBy(bounty, BountyResponse.SortKey.SORT_ORDER_RECENT);
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        mAdapter = new BountyResponsesAdapter((BaseActivity) getActivity(), bounty, query) {
            @Override
            public void onCompletion(DatabaseError databaseError) {
                BountyDetailRecommendationsFragment.this.showProgress(false);
                BountyDetailRecommendationsFragment.this.updateEmptyState(mAdapter.isEmpty());
                mOnRecyclerFragmentActionListener.onDataChanged(2, mAdapter.getItemCount());
            }
        };
        // The cast below assumes RecyclerFragment installed a LinearLayoutManager.
        mRecyclerView.setAdapter(mAdapter);
        // The query gives the responses oldest first; they are laid out from the end, newest first.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
    }
}
