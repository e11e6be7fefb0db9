/*
 * An ItemsListFragment that, when it is created without arguments, sets the market list definition
 * and a LIST_DEF display context itself.
 */
package co.fenlafen.android.home;

import android.content.Context;

import androidx.annotation.NonNull;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.ui.ListManager;

/**
 * The market: the company's products.
 */
public class MarketHomeFragment extends ItemsListFragment {
    @Override
    public void onAttach(@NonNull Context context) {
        // This runs before super.onAttach, so that onCreate, which comes after attach, finds the
        // list definition. Arguments already given are kept.
        if (getArguments() == null) {
            withArguments(this, new ListManager(context).getMarketDef(),
                    DisplayContext.builder().location(DisplayLocation.LIST_DEF).build());
        }
        super.onAttach(context);
    }
}
