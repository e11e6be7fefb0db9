/*
 * Shows one server-defined list as cards, fetched a page at a time through ItemsViewModel.
 * withArguments packs the list definition and display context into the arguments, and onCreate
 * reads them back. onViewCreated then builds the view model, observes its per-list data, derives
 * the filter and asks for page 0 with refresh. The scroll listener asks for page mPage + 1 while
 * mLoading is false, and the observer clears mLoading and hands each result to the adapter. A
 * filter change rebuilds mFilter and reloads from page 0, and the cart menu item shows only for
 * the market list.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.card.CardsListAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.drawer.FilterDrawer;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.UserService;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EndlessRecyclerOnScrollListener;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.SingleFragActivity;
import co.fenlafen.android.viewmodel.ItemsViewModel;

import java.util.ArrayList;

/**
 * A list from the server, a page at a time as it scrolls (the market, deals, bookmarks...), with
 * the filter drawer and, for the market, the cart.
 */
public class ItemsListFragment extends BaseHomeFragment<CardsListAdapter> {
    /**
     * Read from the arguments in onCreate. Its id is the key of the view model's data map and of
     * every fetch, so the arguments must hold a list definition before the view is created.
     */
    protected Lists.ListDef mListDef;
    private DisplayContext mDisplayContext;
    private ItemsViewModel mViewModel;
    private Filter mFilter;
    /**
     * The page last requested. Scroll loading derives the next page from it rather than from the
     * listener's own counter.
     */
    private int mPage;
    /**
     * Set by load and cleared only when the observer receives data for this list id. While it is
     * true, the scroll listener requests nothing more.
     */
    private boolean mLoading;

    public static Fragment newInstance(Lists.ListDef listDef, DisplayContext displayContext) {
        return withArguments(new ItemsListFragment(), listDef, displayContext);
    }

    /**
     * Package-visible so that a subclass can fill its own arguments. It replaces any arguments the
     * fragment already had.
     */
    static Fragment withArguments(Fragment fragment, Lists.ListDef listDef, DisplayContext displayContext) {
        Bundle args = new Bundle();
        BundleUtil.addListDefToBundle(args, listDef);
        BundleUtil.addDisplayContextToBundle(args, displayContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListDef = BundleUtil.getListDefFromBundle(getArguments());
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(getArguments());
        // Without this call the fragment gets no onCreateOptionsMenu, and the cart and filter
        // items would never appear.
        setHasOptionsMenu(true);
    }

    private boolean isMarket() {
        // Null-checks the definition, so the menu can be built even if the arguments held none.
        return mListDef != null && mListDef.getTypeAsEnum() == Lists.ListType.MARKET;
    }

    @Override
    protected CardsListAdapter createAdapter() {
        return new CardsListAdapter((BaseActivity) requireActivity(), mDisplayContext);
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.lbl_no_data, -1, false);
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new CardsListItemsDecoration(getContext()));
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mRecyclerView.getLayoutManager()) {
            @Override
            public boolean canLoadMore() {
                // Blocks a second request while one is still in flight, so fast scrolling cannot
                // fetch the same page twice.
                return !mLoading;
            }

            @Override
            public void onLoadMore(int nextPage) {
                // The listener's nextPage is ignored. After load(0, true), mPage is 0, so the next
                // scroll to the end requests page 1.
                load(mPage + 1, false);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(ItemsViewModel.class);
        mViewModel.getItemsListsData().observe(getViewLifecycleOwner(), lists -> {
            // The live data holds results for several lists, keyed by list id. A null map, or no
            // entry for this id, is ignored and leaves the loading flag and the progress indicator
            // as they were.
            ItemsViewModel.ListData data = lists != null ? lists.get(mListDef.getId()) : null;
            if (data == null) return;
            mLoading = false;
            // The adapter gets its own copy of the items. The count it returns decides whether the
            // empty layout is shown.
            int count = getAdapter().updateContent(new ArrayList<>(data.getItems()));
            showProgress(false);
            showEmptyHome(count == 0);
        });
        // The filter is taken from the drawer's current state for this list in ALL market mode
        // before the first fetch.
        mFilter = FilterDrawer.filterOf(mListDef, BaseSettings.MarketMode.ALL);
        // The first load uses refresh, so the view model starts the list from page 0.
        load(0, true);
    }

    /**
     * Loads the page; with refresh, everything from the first page through it.
     */
    void load(int page, boolean refresh) {
        // The flag is set and the page recorded before the fetch starts, so the scroll listener
        // sees the request as pending at once.
        mLoading = true;
        mPage = page;
        mViewModel.fetchContent(mListDef.getId(), mFilter, mListDef.getEffectiveMainBountyType(), page, refresh);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_items_list, menu);
        menu.findItem(R.id.menu_cart).setVisible(isMarket());
        // The filter item appears only when the host activity can open the filter drawer; the same
        // check guards the click below.
        menu.findItem(R.id.menu_filter).setVisible(getActivity() instanceof FilterUtils.DrawerFilterable);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_filter && getActivity() instanceof FilterUtils.DrawerFilterable) {
            ((FilterUtils.DrawerFilterable) getActivity()).openFilterDrawer(mListDef, BaseSettings.MarketMode.ALL,
                    changes -> {
                        // On any drawer change the filter is rebuilt, and the list reloads from
                        // page 0 with refresh, so pages loaded under the old filter are not kept.
                        mFilter = FilterDrawer.filterOf(mListDef, BaseSettings.MarketMode.ALL);
                        load(0, true);
                    });
            return true;
        }
        if (item.getItemId() == R.id.menu_cart) {
            // The cart opens for a result, with the host activity as the caller.
            SingleFragActivity.startCartForResult(requireActivity(), UserService.MY_CART, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The filter this list sends to the server.
     */
    public Filter getFilter() {
        return mFilter;
    }
}
