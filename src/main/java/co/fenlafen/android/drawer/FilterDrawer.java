/*
 * Drives the filter drawer on the end side of the main screen. refreshFilterContent is the entry
 * point: it stores the list's change listener, loads the list's filter and filter definitions into
 * the adapter, shows the top layer and opens the drawer. Tapping an entry opens its node, back
 * climbs to the parent or closes the drawer at the top, and apply tells the listener and closes.
 * Filters are kept in a static map keyed by list id, so choices outlive any one drawer.
 */
package co.fenlafen.android.drawer;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.MarketFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * The filter drawer at the end side of the main screen: the filter tree of a list, one layer at a
 * time, editing the list's filter; "apply" tells the list.
 */
public class FilterDrawer {
    /**
     * Static, so a list's filter lasts as long as the process and is shared by every FilterDrawer.
     */
    private static final Map<String, Filter> FILTERS = new HashMap<>();

    private final DrawerLayout drawerLayout;
    private final View panel;
    private final TextView title;
    private final FilterItemsAdapter adapter;
    /**
     * Null means the top layer is shown.
     */
    private FilterUtils.FilterDefNode current;
    private FilterUtils.ConfigChangeListener listener;

    private FilterDrawer(MainActivity activity) {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        panel = activity.findViewById(R.id.filter_drawer);
        title = activity.findViewById(R.id.filter_drawer_title);
        adapter = new FilterItemsAdapter(activity, item -> open(item.getItemDef()));
        RecyclerView list = activity.findViewById(R.id.filter_drawer_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.findViewById(R.id.filter_drawer_back).setOnClickListener(v -> {
            // If getParent returns null, the top layer is shown again.
            if (current != null) open(current.getParent());
            else closeDrawer();
        });
        activity.findViewById(R.id.filter_drawer_apply).setOnClickListener(v -> {
            if (listener != null) listener.onConfigChanged(1);
            closeDrawer();
        });
    }

    public static FilterDrawer create(MainActivity activity) {
        return new FilterDrawer(activity);
    }

    /**
     * The filter of the list for this session (the market's with the merchant or product set,
     * sharing the options chosen in the drawer).
     */
    public static Filter filterOf(Lists.ListDef listDef, BaseSettings.MarketMode marketMode) {
        // The first request for a list id creates and stores an empty Filter; later requests get
        // that same object, so edits made through it are kept.
        Filter filter = FILTERS.get(listDef.getId());
        if (filter == null) {
            filter = new Filter();
            FILTERS.put(listDef.getId(), filter);
        }
        // Only MARKET lists get a different object: MarketFilter builds it from the stored filter
        // and the mode, and it is then given the stored filter's extras and lookups so the
        // drawer's options apply to it too.
        if (listDef.getTypeAsEnum() != Lists.ListType.MARKET) return filter;
        Filter market = MarketFilter.INSTANCE.getFilter(filter, marketMode);
        market.setExtras(filter.getExtras());
        market.setLookups(filter.getLookups());
        return market;
    }

    private void open(FilterUtils.FilterDefNode node) {
        current = node;
        // With no node, or a node without a definition, the title falls back to the generic filter
        // label.
        title.setText(node != null && node.getFilterDef() != null ? node.getFilterDef().getName()
                : title.getContext().getString(R.string.lbl_filter));
        adapter.refreshDisplayList(node);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.END);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    public void refreshFilterContent(Lists.ListDef listDef, BaseSettings.MarketMode marketMode,
                                     FilterUtils.ConfigChangeListener listener) {
        this.listener = listener;
        adapter.updateContent(filterOf(listDef, marketMode), listDef.getFilterDefs());
        // Each refresh starts at the top layer, whatever layer was open before.
        open(null);
        drawerLayout.openDrawer(Gravity.END);
    }
}
