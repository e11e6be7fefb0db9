/*
 * Builds and drives the app's bottom navigation bar. It merges the built-in NavItem entries with
 * item definitions from the user settings. It keeps only the visible ones, sorts them by order and
 * caps them at five. ItemsDef.items is the single list behind the bar: rebuild adds one bar item
 * per entry in the same order, so a bar position and a list position always name the same item.
 * Tapping a tab goes through selectItem. That method either replaces the fragment in the main
 * container, opens a route, or starts the create flow. Badge state lives in mBadgedItems and is
 * re-applied by enum value after every rebuild.
 */
package co.fenlafen.android.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.chat.ChatListFragment;
import co.fenlafen.android.home.BountyListFragment;
import co.fenlafen.android.home.HeaderedViewPagerFragment;
import co.fenlafen.android.home.HomeScreenFragment;
import co.fenlafen.android.home.ItemsListFragment;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.home.MarketHomeFragment;
import co.fenlafen.android.home.MyHubFragment;
import co.fenlafen.android.home.MySentFragment;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Lists.ListDef;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.notification.NotificationListFragment;
import co.fenlafen.android.profile.WorkProfileFragment;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.ActionRequiredListener;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.ViewUtils;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Wraps an AHBottomNavigation widget and owns the list of items shown in it. The constructor calls
 * rebuild, so every index lookup and selection works against the current ItemsDef.
 */
@SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef", "ConstantConditions"})
public class BottomNavigation {

    //region --VARS & CTOR

    private static final String CURRENT_SCREEN_INDEX = "current_screen_index";

    // Bar widget whose item positions mirror itemsDef.items once rebuild has run.
    @NonNull
    final AHBottomNavigation mBottomNavigationBar;

    // Host activity: provides the fragment container, the screen title, the action bar and the
    // drawer lock used by selectItem.
    final MainActivity mActivity;

    // Receives onActionRequired(0) after most paths in selectItem show a fragment.
    final ActionRequiredListener mActionRequiredListener;

    // Color resource resolved to a color for every bar item in ItemDef.asItemConfig.
    @ColorRes
    final int mBtnColor;


    // Enum of the last item that actually took the screen. It stays null until the first such
    // selection. When a non-selectable item such as NEW is tapped, this item gets the highlight
    // back.
    private NavItem mCurrentNavItem;
    // Set in rebuild when the settings define a no-title background image for the action bar. It
    // changes the screen title that getEffectiveTitle gives built-in items whose titleId is 0.
    private boolean hasNoTitleBkg;
    // Merged list of definitions. It is cleared and refilled on every rebuild, so indices taken
    // before a rebuild may no longer match.
    private final ItemsDef itemsDef = new ItemsDef();


    // Badged items are kept by enum rather than by position, so the badges survive a rebuild that
    // reorders or removes items.
    private final EnumSet<NavItem> mBadgedItems = EnumSet.noneOf(NavItem.class);


    public BottomNavigation(final MainActivity activity, @NotNull final AHBottomNavigation bottomNavigationBar, final ActionRequiredListener actionRequiredListener, @ColorRes final int btnColor) {
        mActivity = activity;
        mBottomNavigationBar = bottomNavigationBar;
        mActionRequiredListener = actionRequiredListener;
        mBtnColor = btnColor;
        // Fills the bar before the listener is attached, so the first taps already find item
        // definitions.
        rebuild();

        // Bar callback on each tap. It returns false when the index has no definition. Otherwise
        // it returns whether the item can stay highlighted, which is false only for NEW.
        mBottomNavigationBar.setOnTabSelectedListener((i, wasSelected) -> {
            final ItemDef def = getItemDef(i);
            if (def == null) {
                return false;
            }
            selectItem(def, i);
            return def.isSelectable();
        });
    }


    // Styles a bar with fixed colors and text size, then wraps it. nav_drawer_icons_color is
    // passed as the button color for every item.
    public static BottomNavigation create(final MainActivity activity, final AHBottomNavigation bottomNavigationBar, final ActionRequiredListener actionRequiredListener) {

        // View elevation exists only from API 21, so older devices keep the widget default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomNavigationBar.setElevation(0f);
        }
        bottomNavigationBar.setDefaultBackgroundColor(ContextCompat.getColor(activity, R.color.edge_light_grey));
        bottomNavigationBar.setAccentColor(ContextCompat.getColor(activity, R.color.nav_drawer_icons_accent));
        bottomNavigationBar.setInactiveColor(ContextCompat.getColor(activity, R.color.nav_drawer_icons_color));
        bottomNavigationBar.setNotificationBackgroundColor(ContextCompat.getColor(activity, R.color.edge_red));

        // Only a starting value: the constructor's rebuild replaces it with ALWAYS_SHOW whenever
        // any item has a non-empty title.
        bottomNavigationBar.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);
        float textSize = activity.getResources().getDimension(R.dimen.text_micro_size);
        bottomNavigationBar.setTitleTextSize(textSize, textSize);

        return new BottomNavigation(activity, bottomNavigationBar, actionRequiredListener, R.color.nav_drawer_icons_color);
    }

    //endregion

    //region ---INTERNAL

    private Fragment instantiateFragment(final @NonNull NavItem navItem) throws InstantiationException, IllegalAccessException {
        Fragment fragment;
        // MARKET and BOOKMARKS are built from list definitions in a list-definition display
        // context, so their enum fragmentClass is never instantiated. Every other item is created
        // reflectively.
        switch (navItem) {
            case MARKET: {
                final ListDef listDef = new ListManager(mActivity).getMarketDef();
                final DisplayContext ctx = DisplayContext.builder()
                        .location(DisplayLocation.LIST_DEF)
                        .build();
                fragment = ItemsListFragment.newInstance(listDef, ctx);
                break;
            }
            case BOOKMARKS: {
                final ListDef listDef = new ListManager(mActivity).getFavoritesDef();
                final DisplayContext ctx = DisplayContext.builder()
                        .location(DisplayLocation.LIST_DEF)
                        .build();
                fragment = BountyListFragment.newInstance(listDef, ctx);
                break;
            }
            default:
                // Needs an accessible no-argument constructor; a failure surfaces as
                // InstantiationException or IllegalAccessException, which selectItem catches.
                // Callers only reach this with a non-null fragmentClass.
                fragment = navItem.fragmentClass.newInstance();
        }
        return fragment;
    }


    private void refreshNotificationsState() {

        // Walks bar positions rather than the badge set, so every position gets either a badge or
        // a null that clears it.
        for (int i = 0; i < itemsDef.items.size(); i++) {
            final boolean showNotification = mBadgedItems.contains(itemsDef.items.get(i).item);
            Timber.d("!BOTTOM! %s hasNotification=", itemsDef.items.get(i).item);
            // Text and background share one color, so the badge shows as a plain colored marker
            // with no readable text.
            mBottomNavigationBar.setNotification(showNotification ? new AHNotification.Builder()
                            .setText(".")
                            .setBackgroundColor(ContextCompat.getColor(mActivity, R.color.edge_red))
                            .setTextColor(ContextCompat.getColor(mActivity, R.color.edge_red))
                            .build()
                            : null
                    , i);
        }
    }

    private void selectItem(final ItemDef itemDef, int index) {
        // Plain tab selection: no list is auto-opened.
        selectItem(itemDef, null, index);
    }

    // Tries handlers in a fixed order and the first match wins: the item's list definition, then a
    // custom action route, then NEW, then JOBS, then the enum's fragment class. Reaching the end
    // shows a warning toast.
    private void selectItem(final ItemDef itemDef,
                            @SuppressWarnings("SameParameterValue") final ListDef autoOpenList,
                            int index) {

        final boolean focused;
        // Non-selectable items without a list (in practice NEW) move the highlight back to the
        // previous item, or to the first one. If that item is no longer in the bar, getIndex
        // returns -1 and the highlight is left alone. mCurrentNavItem keeps its old value here.
        if (!itemDef.isSelectable() && itemDef.getListDef() == null) {
            final NavItem lastOrFirstItem = mCurrentNavItem != null ? mCurrentNavItem : getFirstItem();
            index = getIndex(lastOrFirstItem);
            if (index >= 0) {
                mBottomNavigationBar.setCurrentItem(index, false);
            }
            focused = false;
        } else {
            mCurrentNavItem = itemDef.item;
            // Title for the screen is list-name-first (preferList true). Example: a SENT entry
            // with no list or custom label gets lbl_my_bounties. An empty result falls back to the
            // enum's titleId resource.
            final String forcedContentSpec = itemDef.getEffectiveTitle(mActivity, true, hasNoTitleBkg);
            if (!StringUtils.isEmpty(forcedContentSpec)) {
                mActivity.setScreenTitle(forcedContentSpec);
            } else {
                mActivity.setScreenTitle(itemDef.item.titleId);
            }

            // Passing false keeps the bar from firing its listener again, which would re-enter
            // this method.
            mBottomNavigationBar.setCurrentItem(index, false);
            // HUB is shown full screen: the action bar is hidden and the drawer is locked closed.
            // Any other selectable item restores both.
            focused = itemDef.item == NavItem.HUB;
            ViewUtils.setActionBarVisible(mActivity, !focused);
            mActivity.setDrawerLockMode(focused ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // A list definition wins over everything else, even for NEW. HUB lists get an UNSPECIFIED
        // display location and all others get LIST_DEF.
        if (itemDef.getListDef() != null) {
            final DisplayContext ctx = DisplayContext.builder()
                    .location(focused ? DisplayLocation.UNSPECIFIED : DisplayLocation.LIST_DEF)
                    .build();
            final Fragment fragment = ListManager.setupFragment(itemDef.getListDef(), ctx);
            showFragment(fragment, itemDef.getEffectiveId());
            mActionRequiredListener.onActionRequired(0);
            return;
        }

        // A custom action is resolved through Router. A route with a fragment is shown in the
        // container, and one without starts its activity. An action with no route falls through to
        // the later checks.
        if ((itemDef.custom != null && StringUtils.isNotEmpty(itemDef.custom.getAction()))) {
            final Route route = new Router(mActivity).getRoute(itemDef.custom.getAction());
            if (route != null) {
                final Fragment fragment = route.getFragment();
                if (fragment != null) {
                    showFragment(fragment, itemDef.getEffectiveId());
                    mActionRequiredListener.onActionRequired(0);
                } else {
                    route.startActivity();
                }
                return;
            }
        }

        // NEW never replaces the container; it only starts the create flow.
        if (itemDef.item == NavItem.NEW) {
            BaseCreateActivity.handleCreateClick(mActivity, null, 30);
            return;
        }

        // JOBS has no fragment class, so it gets a header/view-pager fragment built from the list
        // definition keyed by the enum name.
        if (itemDef.item == NavItem.JOBS) {
            final ListDef listDef = new ListManager(mActivity).getListDef(NavItem.JOBS.name());
            final Fragment fragment = HeaderedViewPagerFragment.newInstance(listDef);
            showFragment(fragment, itemDef.getEffectiveId());
            return;
        }

        // Covers the remaining built-in items. The auto-open list is handed over only when the
        // shown fragment is a HomeScreenFragment; otherwise it is ignored. The replace is only
        // scheduled by the commit, so the list is set before the transaction runs.
        if (itemDef.item.fragmentClass != null) {
            try {
                final Fragment instance = instantiateFragment(itemDef.item);
                final Fragment fragment = showFragment(instance, itemDef.getEffectiveId());
                if (fragment instanceof HomeScreenFragment && autoOpenList != null) {
                    HomeScreenFragment homeScreenFragment = (HomeScreenFragment) fragment;
                    homeScreenFragment.setAutoOpenList(autoOpenList);
                }
                mActionRequiredListener.onActionRequired(0);
                return;
            } catch (InstantiationException e) {
                Timber.e(e, "!BOTTOM! setHomeScreenNavigation InstantiationException");
            } catch (IllegalAccessException e) {
                Timber.e(e, "!BOTTOM! setHomeScreenNavigation IllegalAccessException");
            }
        }

        // Reached when no handler applies. Examples are a custom item whose action has neither a
        // list nor a route, or a reflective creation that threw.
        Salute.warn(mActivity, "No action bound", Toast.LENGTH_LONG).show();
    }


    // Replaces whatever is in the main container and tags it with the item's effective id.
    // commitAllowingStateLoss lets this run even after the activity saved its state, at the risk
    // that the change is lost on restore. The same fragment is returned so callers can configure
    // it.
    private Fragment showFragment(final Fragment fragment, final String tag) {
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragment_containers, fragment, tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
        return fragment;
    }

    //endregion

    //region -----API

    public NavItem getFirstItem() {
        return itemsDef.getFirstItem();
    }

    public int getIndex(final NavItem navItem) {
        // The validating lookup returns the position of any matching item, custom action or not.
        return getIndex(navItem, true);
    }

    public int getIndex(final NavItem navItem, boolean validate) {
        // With validate false, a custom item carrying an action reports -1 (see
        // ItemsDef.getIndex).
        return itemsDef.getIndex(navItem, validate);
    }

    @Nullable
    public ItemDef getItemDef(int forIndex) {
        // Null for any index outside the current list, including the -1 that getIndex returns for
        // missing items.
        return itemsDef.getItemDef(forIndex);
    }


    public boolean isFirstItemSelected() {
        // Also true when the list is empty and nothing was selected, since both sides are then
        // null.
        return mCurrentNavItem == getFirstItem();
    }


    public void rebuild() {

        // Settings may be null; then only the built-in defaults are used.
        final Settings settings = Services.get().getUserService().getSettings();

        itemsDef.refresh(mActivity, settings);

        // Must be computed before any later selectItem, because it changes the screen titles
        // chosen there.
        hasNoTitleBkg = settings != null
                && settings.getActionBar() != null
                && StringUtils.isNotEmpty(settings.getActionBar().getNoTitleBkgndImage());

        // Old bar items are dropped before the new list is added, so bar positions restart at 0
        // and match itemsDef.items.
        mBottomNavigationBar.removeAllItems();
        List<AHBottomNavigationItemConfig> configs = itemsDef.getNavItemsConfigs(mActivity, mBtnColor);
        final List<AHBottomNavigationItem> navigationItems = new ArrayList<>();

        boolean hasText = false;
        for (final AHBottomNavigationItemConfig config : configs) {
            // Titles come from asItemConfig's label-first mode. Built-in items without a label
            // give "" there, while a HOME entry's titleId of 0 yields home_tab_custom_title.
            hasText |= StringUtils.isNotEmpty(config.title);
            final AHBottomNavigationItem item = new AHBottomNavigationItem(config.title, config.drawable, config.color);
            navigationItems.add(item);
            Timber.d("!BOTTOM! %s", config);
            // Icons given as a URL start with the local placeholder drawable. Glide loads the
            // bitmap asynchronously, swaps it into this same bar item and refreshes the bar.
            if (!StringUtils.isEmpty(config.getIconUrl())) {
                Glide.with(mActivity)
                        .asBitmap()
                        .load(config.getIconUrl())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                item.setDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
                                Timber.i("!BOTTOM! rebuild item update successful [%s]", config.getIconUrl());
                                mBottomNavigationBar.refresh();
                            }
                        });
            }
        }
        // Titles are shown for every item as soon as one item has text, and hidden otherwise.
        mBottomNavigationBar.setTitleState(hasText ? AHBottomNavigation.TitleState.ALWAYS_SHOW : AHBottomNavigation.TitleState.ALWAYS_HIDE);

        mBottomNavigationBar.addItems(navigationItems);
        // Badges from mBadgedItems are re-applied to the new positions.
        refreshNotificationsState();
    }


    public void refreshDecorations() {
        IconsUtils.decorateNavBar(mActivity, mBottomNavigationBar);
    }


    public void resumeCurrentIndex(@NonNull final Bundle savedInstanceState) {
        // Restores a bar position, not an item. It points at the same item only if rebuild
        // produced the same list as when the position was saved.
        int currentPos = savedInstanceState.getInt(CURRENT_SCREEN_INDEX, 0);
        // Passing true makes the bar fire its tab listener, which runs selectItem and shows that
        // item's content.
        mBottomNavigationBar.setCurrentItem(currentPos, true);
    }


    public void saveCurrentIndex(@NonNull final Bundle outState) {
        int currentIndex = mBottomNavigationBar.getCurrentItem();
        outState.putInt(CURRENT_SCREEN_INDEX, currentIndex);
    }


    public void selectFirstItem() {
        // Does nothing when the bar has no items; otherwise it selects position 0 without the bar
        // callback.
        final ItemDef itemDef = getItemDef(0);
        if (itemDef == null) {
            return;
        }
        selectItem(itemDef, 0);
    }


    public void selectMarketTab() {
        // Falls back to HOME when MARKET is hidden. If both are missing, getItemDef(-1) returns
        // null and nothing happens.
        int index = getIndex(NavItem.MARKET);
        if (index < 0) {
            index = getIndex(NavItem.HOME);
        }
        ItemDef itemDef = getItemDef(index);
        if (itemDef == null) {
            return;
        }

        // The market list is passed as auto-open list, which takes effect only if the selected
        // item shows a HomeScreenFragment.
        selectItem(itemDef, new ListManager(mActivity).getMarketDef(), index);
    }


    public void setNotification(@Nullable final AHNotification notification, final NavItem navItem) {
        // Allows one delayed retry on failure.
        setNotification(notification, navItem, true);
    }

    // Sets a badge directly on the bar without touching mBadgedItems. The next
    // refreshNotificationsState call therefore clears it again for items that are not in that set.
    public void setNotification(@Nullable final AHNotification notification, final NavItem navItem, boolean retryOnFail) {
        final int index = getIndex(navItem);
        if (index < 0) {
            //!! navItem not present
            return;
        }
        try {
            mBottomNavigationBar.setNotification(notification, index);
            Timber.d("!BOTTOM! setNotification successful on %s index %s", navItem, index);
        } catch (Exception e) {
            Timber.e(e, "!BOTTOM! setNotification failed for %s index %s, retry? %s", navItem, index, retryOnFail);
            if (retryOnFail) {
                // Retries once on the main thread after 500 ms with retry disabled, so there are
                // at most two attempts.
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        setNotification(notification, navItem, false), 500);
            }
        }
    }


    // Adding or removing an existing enum value is harmless, and the whole bar is redrawn from the
    // set afterwards.
    public void setNotificationState(final NavItem navItem, final boolean hasNotification) {
        if (hasNotification) {
            mBadgedItems.add(navItem);
        } else {
            mBadgedItems.remove(navItem);
        }
        refreshNotificationsState();
    }


    public boolean showParts(final MainPart part) {
        // Takes the first item, in sorted order, whose enum part matches.
        final ItemDef navItem = itemsDef.getNavItem(part);
        if (navItem == null) {
            return false;
        } else {
            // Uses the non-validating lookup, so a custom item bound to an action is treated as
            // absent and false is returned.
            final int index = getIndex(navItem.item, false);
            if (index < 0) {
                return false;
            }
            selectItem(navItem, index);
            return true;
        }
    }

    //endregion

    //region ---NESTED-DEFS

    public static class ItemsDef {

        //region --VARS

        private final List<ItemDef> items = new ArrayList<>();

        // order given to custom items without an explicit order, placing them after the defaults
        private double customOrder = Double.MAX_VALUE / 2;

        //endregion

        //region ---INTERNAL

        @Nullable
        private ItemDef getNavItem(final MainPart forMainPart) {
            // Compares the enum's part, so a home replacement item answers for its own part, not
            // for HOME's.
            for (ItemDef def : items) {
                if (def.item.part == forMainPart) {
                    return def;
                }
            }
            return null;
        }

        /**
         * Matches on effective id: the enum name for built-in items (for example "CHATS") and the
         * settings id for custom ones. The comparison is case-sensitive, unlike the upper-casing
         * enum lookup in refresh.
         */
        public ItemDef findExisting(final String id) {
            for (ItemDef def : items) {
                if (def.hasId(id)) {
                    return def;
                }
            }
            return null;
        }

        //endregion

        //region --API

        public NavItem getFirstItem() {
            // Null when nothing is visible.
            return items.isEmpty() ? null : items.get(0).item;
        }


        /**
         * The returned value is a bar position, since the bar mirrors this list. Only the first
         * matching entry counts. Without validation, an entry with a custom action reports -1 even
         * though it is present.
         */
        public int getIndex(final NavItem navItem, final boolean validate) {

            int i = 0;
            for (ItemDef def : items) {
                if (def.item == navItem) {
                    if (validate
                            || def.custom == null
                            || StringUtils.isEmpty(def.custom.getAction())) {
                        return i;
                    } else {
                        // not validated, custom with action
                        return -1;
                    }
                }
                i++;
            }
            return -1;
        }

        @Nullable
        public ItemDef getItemDef(int forIndex) {
            // Bounds-checked, so negative or too-large indices give null instead of throwing.
            return items.isEmpty()
                    ? null
                    : (forIndex < 0 || forIndex >= items.size() ? null : items.get(forIndex));
        }

        @Nullable
        public ItemDef getItemDef(final NavItem forNavItem) {
            // First entry with this enum; several CUSTOM entries can exist, so later ones are
            // unreachable here.
            for (ItemDef def : items) {
                if (def.item == forNavItem) {
                    return def;
                }
            }
            return null;
        }


        public List<AHBottomNavigationItemConfig> getNavItemsConfigs(final Context context,
                                                                     @ColorRes final int btnColor) {
            // One config per entry in list order, which keeps bar positions aligned with the list.
            List<AHBottomNavigationItemConfig> configs = new ArrayList<>();
            for (final ItemDef item : items) {
                final AHBottomNavigationItemConfig config = item.asItemConfig(context, btnColor);
                configs.add(config);
            }
            return configs;
        }

        @Nullable
        public Pair<Integer, ItemDef> identifyCustom(@NonNull final String action) {
            int i = 0;
            for (final ItemDef def : items) {
                // After refresh, every CUSTOM entry carries a settings definition, because the
                // built-in CUSTOM placeholder has order -1.0 and is removed as invisible.
                if (def.item == NavItem.CUSTOM
                        && StringUtils.contains(def.custom.getAction(), action)) {
                    return new Pair<>(i, def);
                }
                i++;
            }
            return null;
        }


        /**
         * Rebuilds the list in a fixed sequence: built-in defaults, then settings overrides and
         * additions, then the visibility filter, then a sort by order, then a cap at five entries.
         */
        public void refresh(final Context context, final Settings settings) {

            items.clear();

            // A product flavour may replace HOME. The replacing item leaves its own slot and takes
            // HOME's order. For example, MARKET (order -1) would move to order 20 and become
            // visible, while HOME itself is left out.
            final NavItem replaceHomeWithNavItem = AppUtil.getProductFlavour()
                    .getProductDefaults()
                    .getProductConfig()
                    .getHomeNavItemReplacement();

            for (NavItem navItem : NavItem.values()) {
                if (replaceHomeWithNavItem != null) {
                    if (navItem == replaceHomeWithNavItem) {
                        continue;
                    }

                    if (navItem == NavItem.HOME) {
                        items.add(new ItemDef(replaceHomeWithNavItem, null, null, navItem.order));
                        continue;
                    }
                }
                items.add(new ItemDef(navItem, null, null, navItem.order));
            }

            if (settings != null) {
                Timber.i("AAAAAAAA: NavItemDefs: \n%s", MiscStringUtils.join(settings.getNavItemDefs(), "\n"));
                // Each settings entry either overrides a built-in item or adds a new one. The id
                // is upper-cased with Locale.US to look up the enum, and an unknown id becomes
                // CUSTOM.
                for (final BaseSettings.NavItemDef customItem : settings.getNavItemDefs()) {
                    NavItem navItem;
                    try {
                        navItem = NavItem.valueOf(customItem.getId().toUpperCase(Locale.US));
                    } catch (IllegalArgumentException e) {
                        navItem = NavItem.CUSTOM;
                    }

                    // A previous entry with the same effective id is removed, so settings replace
                    // defaults and later duplicates replace earlier ones.
                    final ItemDef existing = findExisting(customItem.getId());
                    if (existing != null) {
                        items.remove(existing);
                    }

                    Double order = customItem.getOrder();

                    if (order == null) {
                        // The order comes from the settings first, then the replaced entry, then
                        // customOrder. At Double.MAX_VALUE / 2, adding 1 leaves the double
                        // unchanged, so all such entries tie, and the stable Collections.sort
                        // keeps them in settings order.
                        order = existing != null ? existing.order : customOrder++;
                    }
                    // The list definition is derived from the action and may be null. When
                    // present, it decides what selection shows.
                    items.add(new ItemDef(navItem, customItem, ListManager.getListDefFromAction(context, customItem.getAction()), order));
                }
            }

            Timber.i("AAAAAAAA: merged: \n%s", MiscStringUtils.join(items, "\n"));

            final Iterator<ItemDef> iterator = items.iterator();
            while (iterator.hasNext()) {
                final ItemDef item = iterator.next();
                // Runs before sorting and capping, so hidden entries never take one of the five
                // slots.
                if (!item.isVisible()) {
                    iterator.remove();
                }
            }

            // Ascending by effective order, so the lowest values come first in the bar.
            Collections.sort(items, (ItemDef o1, ItemDef o2) -> Double.compare(
                    o1.getEffectiveOrder(),
                    o2.getEffectiveOrder()
            ));


            // Keeps the five lowest orders. With the defaults HOME 20, SENT 40, NEW 60, CHATS 80
            // and NOTIFICATIONS 100, a visible custom item with order 50 would push NOTIFICATIONS
            // out.
            while (items.size() > 5) {
                items.remove(items.size() - 1);
            }

            Timber.i("AAAAAAAA: final: \n%s", MiscStringUtils.join(items, "\n"));
        }

        //endregion
    }


    public enum NavItem {
                             //title_id           , text_id           , icon                  , fragment               , part to show                         , default order   , associated Op required for visibility
        HOME     (          0,                   R.string.bottom_bar_home   , R.drawable.ic_nb_home        , HomeScreenFragment.class     , MainPart.STREAM       ,      20,null),
        SENT     (R.string.lbl_my_bounties     , R.string.bottom_bar_mine   , R.drawable.ic_nb_mine        , MySentFragment.class         , MainPart.MY_BOUNTIES  ,      40,null),
        /**
         * A titleId of -1 differs from 0: getEffectiveTitle returns null for -1 but the generic
         * home_tab_custom_title for 0.
         */
        NEW      (           -1                   , R.string.bottom_bar_add    , R.drawable.ic_nb_add         , null                         , MainPart.NEW          ,      60, Op.CREATE_BOUNTY),
        CHATS    (R.string.title_chat          , R.string.bottom_bar_chats  , R.drawable.ic_nb_chats       , ChatListFragment.class       , MainPart.CHATS        ,      80, null),
        NOTIFICATIONS (R.string.lbl_notifications, R.string.bottom_bar_notification,R.drawable.ic_nb_notification, NotificationListFragment.class, MainPart.NOTIFICATIONS,100, null),
        /**
         * An order of -1 hides an item unless the settings give it an order or it replaces HOME.
         */
        MARKET(R.string.lbl_goods, R.string.lbl_goods,R.drawable.ic_add_shopping_cart, MarketHomeFragment.class, MainPart.MARKET, -1, Op.SEE_MARKET),
        /**
         * Has no fragment class; selectItem builds its fragment through a dedicated JOBS branch.
         */
        JOBS(R.string.lbl_jobs, R.string.lbl_goods,R.drawable.ic_nb_home, null, MainPart.JOBS, -1, Op.SEE_JOBS),
        WORK_PROFILE(R.string.lbl_work_profile, R.string.lbl_goods,R.drawable.ic_verified, WorkProfileFragment.class, MainPart.WORK_PROFILE, -1, Op.SEE_WORK_PROFILE),
        HUB(R.string.lbl_my_hub, R.string.lbl_my_hub,R.drawable.ic_nb_hub, MyHubFragment.class, MainPart.HUB, -1, null),
        BOOKMARKS(R.string.lbl_bookmarks, R.string.lbl_bookmarks,R.drawable.ic_verified, BountyListFragment.class, MainPart.BOOKMARKS, -1, Op.SEE_FAVORITES),

        /**
         * Placeholder used for unknown settings ids. Its -1.0 order removes the bare built-in
         * instance during refresh.
         */
        CUSTOM(0, R.string.placeholder, R.drawable.ic_unknown_avatar, null, null, -1.0, null);

        @StringRes
        public final int titleId;

        @StringRes
        public final int iconTextId;

        @DrawableRes
        public final int icon;

        public final Class<? extends Fragment> fragmentClass;

        public final MainPart part;

        /**
         * A negative order means the item is hidden by default.
         */
        public final double order;


        /**
         * When set, OpManager must allow this operation or the item is hidden. A settings op can
         * override it.
         */
        @Nullable
        public final Op op;


        NavItem(@StringRes int titleId, @StringRes int iconTextId, @DrawableRes int icon, Class<? extends Fragment> fragmentClass, MainPart part, double order, @Nullable Op op) {
            this.titleId = titleId;
            this.iconTextId = iconTextId;
            this.icon = icon;
            this.fragmentClass = fragmentClass;
            this.part = part;
            this.order = order;
            this.op = op;
        }
    }


    // Lombok generates the accessors; rebuild also reads the fields directly from the enclosing
    // class. The title may be null or empty.
    @Data
    public static class AHBottomNavigationItemConfig {
        private String title;
        private String iconUrl;
        private Drawable drawable;
        private int color;
    }

    // Lombok generates getters and value equality over all four fields; refresh removes entries by
    // equality with the instance returned from findExisting.
    @Getter
    @ToString
    @EqualsAndHashCode
    public static class ItemDef {
        //region --VARS & CTOR

        @NonNull
        private final NavItem item;

        /**
         * Settings definition; null for plain built-in items.
         */
        private final BaseSettings.NavItemDef custom;

        /**
         * When non-null, selecting the item shows this list and its visibility also depends on the
         * list.
         */
        private final ListDef listDef;

        /**
         * Fallback order when the settings entry has no explicit order.
         */
        private final double order;

        public ItemDef(@NonNull final NavItem item, BaseSettings.NavItemDef custom, ListDef listDef, final double order) {
            Objects.requireNonNull(item, "item is marked non-null but is null");
            this.item = item;
            this.custom = custom;
            this.listDef = listDef;
            this.order = order;
        }

        //endregion

        //region -----INTERNAL

        private Drawable getEffectiveDrawable(Context context) {
            // A custom icon without ":" is read as an icon-font identifier. An icon with ":" is a
            // URL loaded later in rebuild, so the placeholder is used meanwhile. With no custom
            // icon, built-in items use their enum drawable.
            if (custom != null && custom.getIcon() != null) {
                final boolean resIdentifier = !custom.getIcon().contains(":");
                if (resIdentifier) {
                    return new IconicsDrawable(context, custom.getIcon());
                }
            } else if (item != NavItem.CUSTOM) {
                return ContextCompat.getDrawable(context, item.icon);
            }
            return ContextCompat.getDrawable(context, R.drawable.profile_image_placeholder);
        }

        /**
         * preferList true (screen title) tries the list name before the custom label. false (bar
         * title) tries the label first. With hasNoTitleBkg, a built-in item with titleId 0 gets
         * home_tab_custom_title even over its list name, and NEW gets null.
         */
        private String getEffectiveTitle(final Context context,
                                         final boolean preferList, boolean hasNoTitleBkg) {
            if (preferList && hasNoTitleBkg && item != NavItem.CUSTOM && item.titleId <= 0) {
                return item.titleId != -1 ? context.getString(R.string.home_tab_custom_title) : null;
            }
            if (preferList) {
                if (listDef != null) {
                    return listDef.getName();
                } else if (custom != null) {
                    return custom.getLabel();
                }
            } else {
                if (custom != null) {
                    return custom.getLabel();
                } else if (listDef != null) {
                    return listDef.getName();
                }
            }

            // Fallback without list or label. Worked cases: SENT gives "" for the bar and
            // lbl_my_bounties for the screen. HOME and CUSTOM (titleId 0) give
            // home_tab_custom_title. NEW (-1) gives null.
            return item.titleId > 0 ? (!preferList ? "" : context.getString(item.titleId)) : item.titleId != -1 ? context.getString(R.string.home_tab_custom_title) : null;
        }

        //endregion

        //region ----API

        public AHBottomNavigationItemConfig asItemConfig(Context context, @ColorRes final int btnColorResource) {
            // Bar titles use the label-first mode and ignore hasNoTitleBkg.
            final AHBottomNavigationItemConfig config = new AHBottomNavigationItemConfig();
            config.setTitle(getEffectiveTitle(context, false, false));
            config.setDrawable(getEffectiveDrawable(context));
            config.setIconUrl(getEffectiveIconUrl());
            config.setColor(ContextCompat.getColor(context, btnColorResource));
            return config;
        }


        public BaseSettings.NavItemDef getCustom() {
            return custom;
        }


        public String getEffectiveIconUrl() {
            // The complement of getEffectiveDrawable's identifier check: only icons containing ":"
            // are returned as URLs.
            return custom == null || custom.getIcon() == null || !custom.getIcon().contains(":")
                    ? null
                    : custom.getIcon();
        }


        public String getEffectiveId() {
            // Serves as the fragment tag in showFragment and as the key for matching settings
            // overrides.
            return custom != null ? custom.getId() : item.name();
        }

        public Op getEffectiveOp() {
            // A settings op that Op.asEnum cannot map falls back to the enum's op.
            if (custom != null && custom.getOp() != null) {
                final Op typed = Op.asEnum(custom.getOp());
                if (typed != null) {
                    return typed;
                }
            }
            return item.op;
        }


        public double getEffectiveOrder() {
            // An explicit settings order wins; otherwise the stored order, possibly inherited or
            // taken from customOrder, is used.
            return custom != null && custom.getOrder() != null ? custom.getOrder() : order;
        }

        public boolean isSelectable() {
            // Only NEW is non-selectable, so tapping it leaves the highlight where it was.
            return item != NavItem.NEW;
        }

        public boolean hasId(final String id) {
            // A null id never matches, even an entry whose effective id is null.
            return id != null && StringUtils.equals(id, getEffectiveId());
        }

        public boolean isVisible() {
            final boolean visible;
            // Checks run in order and the first failing one hides the item: negative order,
            // operation not allowed, role-based visibility rules from the settings, then whether
            // the list can be viewed.
            if (getEffectiveOrder() < 0) {
                visible = false;
            } else {
                final Op effectiveOp = getEffectiveOp();
                if (effectiveOp != null && !OpManager.isAllowed(effectiveOp)) {
                    visible = false;
                } else if (custom != null
                        && custom.getVisibilityInfos() != null
                        && !OpManager.isAllowedByRole(custom.getVisibilityInfos(), BaseSettings.ItemDefVisibilityInfo::isAllow, true)) {
                    visible = false;
                } else if (listDef != null && !ListManager.isViewable(listDef, true)) {
                    visible = false;
                } else {
                    visible = true;
                }
            }
            return visible;
        }

        //endregion
    }

    //endregion
}
