/*
 * Lists the bounties the current user sent. The adapter is built over the bounty service's my-sent
 * reference, the view lifecycle owner and a LIST_DEF display context. There is no paging or scroll
 * listener here; this class supplies only the item decoration and the empty-list content.
 */
package co.fenlafen.android.home;

import co.fenlafen.android.R;
import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.util.IconsUtils;

/**
 * The bounties I sent, live.
 */
public class MySentFragment extends BaseHomeFragment<CardRecyclerAdapter> {

    @Override
    protected CardRecyclerAdapter createAdapter() {
        // getViewLifecycleOwner throws when the fragment has no view, so this adapter can only be
        // created once the view exists.
        return new CardRecyclerAdapter((BaseActivity) requireActivity(), getViewLifecycleOwner(),
                Services.get().getBountyService().getMySentRef(),
                DisplayContext.builder().location(DisplayLocation.LIST_DEF).build());
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.lbl_no_data, -1, false);
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new CardsListItemsDecoration(getContext()));
    }
}
