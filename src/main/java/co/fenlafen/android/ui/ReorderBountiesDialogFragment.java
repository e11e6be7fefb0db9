/*
 * Dialog that lets the user drag a bundle bounty's sub-bounties into a new order and save that
 * order. The dialog resolves the bundle from the arguments and builds a drag-enabled list. It then
 * registers mBountyListener on the bundle's sub-bounty query, which fills the adapter and hides
 * the progress bar. Submit hands the adapter's current order to the bounty service and closes the
 * dialog; Cancel only closes it.
 */
package co.fenlafen.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ReorderBountiesDialogFragment extends BaseDialogFragment {
	private ProgressBar progressBar;
	private DraggableListAdapter<Card> adapter;

	public ReorderBountiesDialogFragment() {}

	/**
	 * The bounty travels in the arguments bundle so that onCreateDialog can read it back.
	 */
	public static ReorderBountiesDialogFragment newInstance(@NonNull Bounty bounty) {
		final ReorderBountiesDialogFragment dialog = new ReorderBountiesDialogFragment();
		final Bundle args = new Bundle();
		BundleUtil.addBountyToBundle(args, bounty);
		dialog.setArguments(args);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		ViewUtils.removeTitle(dialog);

		Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
		if (bounty != null) {
			// A bounty that is not a bundle is replaced by its parent, converted through toBounty,
			// when it is a sub-bounty. Otherwise it becomes null.
			if(!bounty.getTypeAsEnum().isBundle()) bounty = bounty.isSubBounty() ? bounty.getParentBounty().toBounty(bounty) : null;
		}
		// With no bundle to reorder, the dialog is returned bare, with no content view and no
		// listener.
		if(bounty == null) return dialog;

		final View view = View.inflate(getContext(), R.layout.reorder_bounties_layout, null);
		dialog.setContentView(view);

		this.progressBar = view.findViewById(R.id.reorder_bounties_progress);

		final RecyclerView recyclerView = view.findViewById(R.id.reorder_bounties_recycler_view);
		this.adapter = new DraggableListAdapter<>(DraggableListAdapter.ItemStyle.BOUNTY);
		// The adapter, the drag helper and the ItemTouchHelper reference one another, so the
		// adapter can start drags through the touch helper.
		final DragListItemHelper dragListItemHelper = new DragListItemHelper(this.adapter);
		final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragListItemHelper);
		this.adapter.setTouchHelper(itemTouchHelper);

		itemTouchHelper.attachToRecyclerView(recyclerView);
		recyclerView.setAdapter(this.adapter);

		view.findViewById(R.id.reorder_cancel_btn).setOnClickListener(v -> dismiss());
		final Bounty parentBounty = bounty;
		// Captured in a final local so the lambda can use the resolved parent bounty.
		view.findViewById(R.id.reorder_submit_btn).setOnClickListener(v -> {
			Services.get().getBountyService().updateOrderInParent(parentBounty, this.adapter.getOrderedItems());
			dismiss();
		});

		// Registers mBountyListener with this fragment on the sub-bounty query. The adapter and
		// progressBar it uses are assigned above, before this call.
		FirebaseUtils.setupValueEventListener(this,
				Services.get().getBountyService().getBountySubbounties(bounty),
				mBountyListener,
				false,
				dataSnapshot -> true,
				null);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		ViewUtils.setDialogSize(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Defined as a field initializer, so it already exists when onCreateDialog registers it.
	 */
	private final ValueEventListener mBountyListener = new ValueEventListener() {
		@Override
		public void onCancelled(@NonNull DatabaseError databaseError) {
			Timber.e(databaseError.getMessage());
			// On a database error the list is cleared and the spinner is hidden, so the dialog
			// does not stay in a loading state.
			ReorderBountiesDialogFragment.this.adapter.setItems(null);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
			final List<Card> cards = new ArrayList<>();
			// A missing snapshot yields an empty list rather than leaving the old items in place.
			if (dataSnapshot.exists()) {
				for (DataSnapshot data : dataSnapshot.getChildren()) {
					// Each child node is read as one Card, in the order the snapshot returns the
					// children.
					cards.add(DataUtils.getValue(data, Card.class));
				}
			}
			ReorderBountiesDialogFragment.this.adapter.setItems(cards);
			progressBar.setVisibility(View.GONE);
		}
	};
}
