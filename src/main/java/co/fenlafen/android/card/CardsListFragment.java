/*
 * Shows a list of cards that a caller pushes in, through a CardsListAdapter built with the display
 * context from the arguments. The latest list is kept in mCardsList, so data delivered before the
 * adapter exists is replayed from onViewCreated. Each update pushes the list to the adapter, hides
 * progress, toggles the empty layout and refreshes the decoration's bounds.
 */
package co.fenlafen.android.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.home.BaseHomeFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.Updatable;

import java.util.ArrayList;
import java.util.List;

public class CardsListFragment extends BaseHomeFragment<CardsListAdapter> implements Updatable<List<Card>> {

    /**
     * Owned copy of the last data passed to updateContent. It is cleared and refilled on each
     * update, and never shared with callers.
     */
    private final List<Card> mCardsList = new ArrayList<>();
    private DisplayContext mDisplayContext;

    public static CardsListFragment newInstance(@NonNull Bounty bounty, DisplayContext displayContext) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle arguments = new Bundle();
        BundleUtil.addBountyToBundle(arguments, bounty);
        BundleUtil.addDisplayContextToBundle(arguments, displayContext);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected CardsListAdapter createAdapter() {
        // Uses mDisplayContext, which onCreateView reads from the arguments.
        return new CardsListAdapter((BaseActivity) getActivity(), mDisplayContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(getArguments());
        if (rootView != null) {
            int horMargin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            int vertMargin = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
            // Bottom padding is kept at zero, so only the top and the sides get page margins.
            rootView.setPadding(horMargin, vertMargin, horMargin, 0);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // replace is false because mCardsList is passed in. Clearing it and then calling
        // addAll(mCardsList) would leave it empty.
        updateContent(mCardsList, false);
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.lbl_no_data, -1, false);
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new CardsListItemsDecoration(getContext()));
    }

    @Override
    public void updateContent(@NonNull List<Card> data) {
        updateContent(data, true);
    }

    private void updateContent(@NonNull List<Card> data, boolean replace) {
        // The incoming list is copied in, so later changes to the caller's list don't reach the
        // adapter.
        if (replace) {
            mCardsList.clear();
            mCardsList.addAll(data);
        }
        // Without an adapter the data is only stored, and onViewCreated shows it later.
        if (getAdapter() == null) return;
        // The adapter returns its item count, and a count of zero switches on the empty layout.
        int itemCount = getAdapter().updateContent(mCardsList);
        showProgress(false);
        showEmptyHome(itemCount == 0);
        CardsListItemsDecoration.refreshVisibleBoundsIndexes(mRecyclerView);
    }
}
