/*
 * Feeds the responses matched by a database query into cards, handing the query to
 * BaseRecyclerAdapter, which calls populateViewHolder for each item. Each card is a
 * BountyResponseHolder in list mode with a default display context. A tap on a card opens that
 * response's details.
 */
package co.fenlafen.android.response;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionHandler;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.ResCache;

import com.google.firebase.database.Query;

/**
 * The live responses to a bounty.
 */
public class BountyResponsesAdapter extends BaseRecyclerAdapter<BountyResponse, BountyResponseHolder> {
    private final BaseActivity activity;
    private final Bounty bounty;
    private final ResCache resCache;

    public BountyResponsesAdapter(BaseActivity activity, Bounty bounty, Query query) {
        super(BountyResponse.class, BountyResponseHolder.class, query, activity);
        this.activity = activity;
        this.bounty = bounty;
        // One resource cache is built here and shared by every holder this adapter creates.
        this.resCache = new ResCache(activity);
    }

    @NonNull
    @Override
    public BountyResponseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BountyResponseHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bounty_response_item, parent, false), resCache,
                DisplayContext.builder().build(), Lists.DisplayMode.LIST);
    }

    @Override
    protected void populateViewHolder(BountyResponseHolder holder, BountyResponse response, int position) {
        // New listeners are created on each bind, each tied to the same activity.
        holder.setBountyResponse(bounty, response, new BountyResponseActionListener(activity),
                new OnApplicantResponseItemActionHandler(activity));
        // The click handler is set on each bind, so a recycled card opens the response it now
        // shows.
        holder.itemView.setOnClickListener(v ->
                ResponseDetailsActivity.startActivity(activity, bounty, response));
    }
}
