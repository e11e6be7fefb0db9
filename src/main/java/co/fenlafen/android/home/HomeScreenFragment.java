/*
 * Builds the home tab from two live sources and one optional overlay. The stream adapter reads my
 * stream index from the bounty service and shows the empty layout when a load leaves it empty. A
 * header view model, set up with the HOME list definition, feeds the banners, matches and news,
 * which are redrawn whenever its cache changes. A list requested through setAutoOpenList goes into
 * a child fragment tagged OPEN_LIST in its own container, and consumeBackPress removes it.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.card.CardsListAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BannersFragment;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.viewmodel.HeaderedFragmentViewModel;

import java.util.Collections;
import java.util.List;

/**
 * The home tab: the company's banners, matches and news over my stream of cards. A list opened
 * from here (an auto-open list) lies over the stream until back is pressed.
 */
public class HomeScreenFragment extends Fragment {
    private static final String HOME = "HOME";
    private static final String OPEN_LIST = "open_list";

    /**
     * The list waiting to open; openList clears it so each request opens only once.
     */
    private Lists.ListDef mAutoOpenList;
    private CardRecyclerAdapter mAdapter;

    /**
     * Opens the list once the view exists.
     */
    public void setAutoOpenList(Lists.ListDef listDef) {
        mAutoOpenList = listDef;
        // Before the view exists, the list waits in mAutoOpenList, and onViewCreated opens it at
        // its end.
        if (getView() != null) openList();
    }

    /**
     * Closes an opened list.
     */
    public boolean consumeBackPress() {
        Fragment list = getChildFragmentManager().findFragmentByTag(OPEN_LIST);
        if (list == null) return false;
        // commitNow removes the list at once, so a second back press straight after finds no tag
        // and returns false.
        getChildFragmentManager().beginTransaction().remove(list).commitNow();
        getView().findViewById(R.id.home_list_container).setVisibility(View.GONE);
        return true;
    }

    private void openList() {
        Lists.ListDef listDef = mAutoOpenList;
        // Cleared before the transaction, so a later view recreation does not reopen the same
        // list.
        mAutoOpenList = null;
        getView().findViewById(R.id.home_list_container).setVisibility(View.VISIBLE);
        // Replacing under the same tag swaps out any list that is already open instead of stacking
        // a new one on top.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.home_list_container, ListManager.setupFragment(listDef,
                        DisplayContext.builder().location(DisplayLocation.LIST_DEF).build()), OPEN_LIST)
                .commitNow();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_home_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView stream = view.findViewById(R.id.home_stream);
        EmptyLayout empty = view.findViewById(R.id.empty_layout);
        empty.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.lbl_no_data, -1, false);
        stream.setLayoutManager(new LinearLayoutManager(getContext()));
        stream.addItemDecoration(new CardsListItemsDecoration(getContext()));
        mAdapter = new CardRecyclerAdapter((BaseActivity) requireActivity(), getViewLifecycleOwner(),
                Services.get().getBountyService().getMyStreamIndexRef(), true,
                DisplayContext.builder().location(DisplayLocation.LIST_DEF).build(), null);
        // The callback ignores its error argument. It sets the empty state from the adapter's
        // content and refreshes the decoration's visible bounds.
        mAdapter.setCompletionListener(getViewLifecycleOwner(), error -> {
            boolean isEmpty = mAdapter.isEmpty();
            empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            CardsListItemsDecoration.refreshVisibleBoundsIndexes(stream);
        });
        stream.setAdapter(mAdapter);

        // The HOME list definition comes from ListManager, and its type is forced to HOME before
        // the header model uses it.
        Lists.ListDef home = new ListManager(requireContext()).getListDef(HOME);
        home.setType(Lists.ListType.HOME.name());
        HeaderedFragmentViewModel header = new ViewModelProvider(this).get(HeaderedFragmentViewModel.class);
        header.setupWith(getViewLifecycleOwner(), home, Collections.singletonList(home));
        // Any change to the cache redraws all three sections from the HOME entry; a missing entry
        // passes empty banners and null cards.
        header.getHeaderDataCache().observe(getViewLifecycleOwner(), cache -> {
            HeaderedFragmentViewModel.HeaderData data = header.getHeaderData(home);
            showBanners(data != null && data.getBanners() != null ? data.getBanners() : Collections.emptyList());
            showCards(view.findViewById(R.id.home_matches), data != null ? data.getMatches() : null);
            showCards(view.findViewById(R.id.home_news), data != null ? data.getNews() : null);
        });
        // Opens a list that was requested before the view existed, once the stream and header are
        // set up.
        if (mAutoOpenList != null) openList();
    }

    /**
     * A strip of the header's cards (the matches at the main one), hidden while empty.
     */
    private void showCards(RecyclerView strip, @Nullable List<Card> cards) {
        if (strip.getAdapter() == null) {
            strip.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            strip.setAdapter(new CardsListAdapter((BaseActivity) requireActivity(),
                    DisplayContext.builder().location(DisplayLocation.LIST_DEF).build()));
        }
        // A strip with nothing to show is hidden, so it takes no space.
        strip.setVisibility(((CardsListAdapter) strip.getAdapter()).updateContent(cards) == 0 ? View.GONE : View.VISIBLE);
        // If several cards are main matches the last one wins, since each scroll replaces the
        // previous one.
        for (int i = 0; cards != null && i < cards.size(); i++) {
            Bounty.MatchInfo match = cards.get(i).getBounty().getMatchInfo();
            if (match != null && match.isMainMatch()) strip.scrollToPosition(i);
        }
    }

    private void showBanners(List<Card> banners) {
        View container = getView().findViewById(R.id.home_banners_container);
        // An empty banner list hides the container and leaves any existing banners fragment in
        // place.
        container.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        if (banners.isEmpty()) return;
        Fragment current = getChildFragmentManager().findFragmentById(R.id.home_banners_container);
        // An existing banners fragment is updated in place and keeps its state; otherwise a new
        // one is created with these banners.
        if (current instanceof BannersFragment) {
            ((BannersFragment) current).updateContent(banners);
        } else {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.home_banners_container, BannersFragment.newInstance(banners)).commitNow();
        }
    }
}
