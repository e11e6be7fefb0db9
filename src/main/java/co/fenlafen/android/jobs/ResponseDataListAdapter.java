/*
 * Shows bounty responses in a RecyclerView, with an optional progress row at the end.
 * updateContent replaces or extends the list depending on the result's refresh flag, and clears
 * the progress row. showLoadMoreProgress adds that row while the next page loads. Each response
 * row is bound through BountyResponseHolder, against an outbound Bounty that carries only the
 * response's bounty id, and a tap on the row opens the response details.
 */
package co.fenlafen.android.jobs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionHandler;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.response.BountyResponseActionListener;
import co.fenlafen.android.response.BountyResponseHolder;
import co.fenlafen.android.response.ResponseDetailsActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.viewmodel.ApplicantsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The responses received on my bounties, a page at a time, with a progress row while the next
 * page loads.
 */
public class ResponseDataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_RESPONSE = 0;
    private static final int TYPE_LOADING = 1;

    private final BaseActivity activity;
    private final ResCache resCache;
    private final List<BountyResponse> responses = new ArrayList<>();
    /**
     * When true, one extra row after the responses shows a progress bar.
     */
    private boolean loadingMore;

    public ResponseDataListAdapter(BaseActivity activity, ApplicantsViewModel viewModel) {
        this.activity = activity;
        this.resCache = new ResCache(activity);
    }

    /**
     * Replaces the rows with a refreshed result, else appends it.
     *
     * @return the number of responses in the result
     */
    public int updateContent(@Nullable EdgeApiData.ResponseListResult result) {
        loadingMore = false;
        // A null result, or one without responses, counts as an empty page. It appends nothing but
        // still clears the progress row.
        List<BountyResponse> page = result != null && result.getResponses() != null ? result.getResponses()
                : new ArrayList<>();
        // For example, with 40 rows shown, a refreshing result of 20 leaves 20 rows, and a
        // non-refreshing one leaves 60.
        if (result != null && result.isRefreshAll()) responses.clear();
        responses.addAll(page);
        notifyDataSetChanged();
        // This returns the size of the page just received, not the total number of rows.
        return page.size();
    }

    public void showLoadMoreProgress() {
        loadingMore = true;
        // The new row's position is responses.size(), the index the progress row takes in
        // getItemCount and getItemViewType.
        notifyItemInserted(responses.size());
    }

    @Override
    public int getItemCount() {
        return responses.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of the responses is the progress row.
        return position < responses.size() ? TYPE_RESPONSE : TYPE_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            // A bare ProgressBar wrapped in an anonymous subclass, because RecyclerView.ViewHolder
            // is abstract.
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
            };
        }
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.bounty_response_item, parent, false);
        return new BountyResponseHolder(row, resCache, DisplayContext.builder().build(), Lists.DisplayMode.LIST);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The progress row has nothing to bind.
        if (!(holder instanceof BountyResponseHolder)) return;
        BountyResponse response = responses.get(position);
        // The holder and the details screen get a Bounty with only its id and the outbound flag
        // set.
        Bounty bounty = new Bounty();
        bounty.setId(response.getBountyId());
        bounty.setOutbound(true);
        ((BountyResponseHolder) holder).setBountyResponse(bounty, response,
                new BountyResponseActionListener(activity), new OnApplicantResponseItemActionHandler(activity));
        // The listener keeps this row's bounty and response, so a tap opens the details of that
        // very row.
        holder.itemView.setOnClickListener(v -> ResponseDetailsActivity.startActivity(activity, bounty, response));
    }
}
