/*
 * Lays out the app drawer's entries as a page of their own. The view is an inflated container.
 * onViewCreated adds one entry for each item definition derived from the current user settings,
 * and every entry is wired to one navigation handler built the way the drawer builds it.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.drawer.AppDrawer;
import co.fenlafen.android.drawer.OnDrawerNavigation;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.MyHubActivityEntryLayout;

/**
 * My Hub: the drawer's entries as a page of their own.
 */
public class MyHubFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_my_hub, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout entries = view.findViewById(R.id.my_hub_entries);
        // The activity is passed as the interaction helper only when it implements that interface;
        // otherwise the handler gets null.
        OnDrawerNavigation handler = AppDrawer.navigation(requireActivity(),
                requireActivity() instanceof OnDrawerNavigation.DrawerInteractionHelper
                        ? (OnDrawerNavigation.DrawerInteractionHelper) requireActivity() : null);
        // Entries are appended in the order getItemDefs returns them. Because this runs on every
        // view creation, a recreated view is filled anew from the current settings.
        for (AppDrawer.ItemDef itemDef : AppDrawer.getItemDefs(Services.get().getUserService().getSettings())) {
            MyHubActivityEntryLayout.setup(itemDef, entries, handler);
        }
    }
}
