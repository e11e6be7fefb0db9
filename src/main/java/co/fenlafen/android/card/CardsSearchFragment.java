/*
 * Runs a user search for the text in its arguments and shows the results through a
 * CardsListAdapter. onCreateView reads the text and display context, and onViewCreated starts the
 * search. The callback hands the results to the adapter, hides progress, shows the empty layout
 * when there are no items and refreshes the decoration's bounds.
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
import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.util.IconsUtils;

public class CardsSearchFragment extends BaseHomeFragment<CardsListAdapter> {

    /**
     * Key for this fragment's own arguments bundle, separate from the activity's intent extra.
     */
    private static final String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";
    private String mSearchString;
    private DisplayContext mDisplayContext;

    public static CardsSearchFragment newInstance(String searchText, DisplayContext displayContext) {
        CardsSearchFragment fragment = new CardsSearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_SEARCH_TEXT, searchText);
        BundleUtil.addDisplayContextToBundle(arguments, displayContext);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected CardsListAdapter createAdapter() {
        return new CardsListAdapter((BaseActivity) getActivity(), mDisplayContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // newInstance always sets arguments, so getArguments is not null here.
        mSearchString = getArguments().getString(EXTRA_SEARCH_TEXT);
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(getArguments());
        if (rootView != null) {
            int horMargin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            int vertMargin = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
            rootView.setPadding(horMargin, vertMargin, horMargin, 0);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Result data is cast to SearchResults, so the search service must deliver that type for
        // this key.
        Services.get().getUserService().search(mSearchString, (BaseService.Result result) -> {
            getAdapter().updateSearchResults((SearchResults) result.getData());
            showProgress(false);
            // Emptiness is read from the adapter after the results are applied, not from the raw
            // result.
            showEmptyHome(getAdapter().getItemCount() == 0);
            CardsListItemsDecoration.refreshVisibleBoundsIndexes(mRecyclerView);
        });
    }

    @Override
    protected void populateEmptyListLayout() {
        // Unlike the list fragment, which passes -1, this passes a string resource for the second
        // text as well.
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.placeholder, R.string.placeholder, false);
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new CardsListItemsDecoration(getContext()));
    }
}
