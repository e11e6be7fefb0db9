/*
 * Looks up list definitions in the user service's settings and treats missing services, settings
 * or lists as an empty list. It also maps a definition's type to the fragment that shows it.
 * Lookups by id fall back to a new definition that carries only the id, while lookups from an
 * action string return null when nothing matches.
 */
package co.fenlafen.android.ui;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.home.BountyListFragment;
import co.fenlafen.android.home.ItemsListFragment;
import co.fenlafen.android.isports.ScheduleListFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.service.Services;

import java.util.Collections;
import java.util.List;

/**
 * The company's list definitions, and the fragment that shows each kind of list. Actions name a
 * list as "list://{id}".
 */
public class ListManager {
    public static final String LIST_ACTION = "list://";
    static final String MARKET = "MARKET";
    static final String FAVORITES = "FAVORITES";

    public ListManager(Context context) {
    }

    private static List<Lists.ListDef> getListDefs() {
        Services services = Services.getOpt();
        Settings settings = services != null ? services.getUserService().getSettings() : null;
        return settings != null && settings.getLists() != null ? settings.getLists() : Collections.emptyList();
    }

    /**
     * The company's list of the id, else a plain one of that id.
     */
    public Lists.ListDef getListDef(String id) {
        for (Lists.ListDef listDef : getListDefs()) {
            if (id.equals(listDef.getId())) return listDef;
        }
        // A new object is created on each call, so changes made to it do not reach the settings.
        Lists.ListDef listDef = new Lists.ListDef();
        listDef.setId(id);
        return listDef;
    }

    public Lists.ListDef getMarketDef() {
        Lists.ListDef listDef = getListDef(MARKET);
        // Sets the MARKET type on whichever definition was returned when it has no type, including
        // a configured one.
        if (listDef.getType() == null) listDef.setType(Lists.ListType.MARKET.name());
        return listDef;
    }

    public Lists.ListDef getFavoritesDef() {
        return getListDef(FAVORITES);
    }

    public static Fragment setupFragment(Lists.ListDef listDef, DisplayContext displayContext) {
        // SCHEDULE and MARKET get their own fragments, and every other type falls to the bounty
        // list.
        switch (listDef.getTypeAsEnum()) {
            case SCHEDULE:
                return ScheduleListFragment.newInstance(listDef);
            case MARKET:
                return ItemsListFragment.newInstance(listDef, displayContext);
            default:
                return BountyListFragment.newInstance(listDef, displayContext);
        }
    }

    @Nullable
    public static Lists.ListDef getListDefFromAction(Context context, String action) {
        if (action == null || !action.startsWith(LIST_ACTION)) return null;
        String id = action.substring(LIST_ACTION.length());
        for (Lists.ListDef listDef : getListDefs()) {
            if (id.equals(listDef.getId())) return listDef;
        }
        return null;
    }

    /**
     * Lists of the main bounty types a user may see; with strict, a list must say its type.
     */
    public static boolean isViewable(Lists.ListDef listDef, boolean strict) {
        // Returns false only when strict is set, the type is BOUNTIES and the effective main
        // bounty type is NONE; any other list is viewable.
        return !strict || listDef.getTypeAsEnum() != Lists.ListType.BOUNTIES
                || listDef.getEffectiveMainBountyType() != Bounty.BountyType.NONE;
    }
}
