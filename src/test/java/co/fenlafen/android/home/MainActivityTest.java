/*
 * Robolectric tests of MainActivity: its bottom navigation tabs, the fragment shown in
 * frame_fragment_containers, the filter drawer, the home header lists, back handling and state
 * restoration. Each test waits for the loading container to be GONE, then taps views or changes
 * database nodes, idles, and checks the shown fragment or the views. Nodes under
 * companies/c1/settings decide which tabs and drawer entries appear. MarketFilter keeps its filter
 * in a shared INSTANCE, so the test that uses it resets it at the end.
 */
package co.fenlafen.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.chat.ChatListFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.MarketFilter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * A GONE loading container marks the screen as ready; tabs and fragments are only read after
     * this wait.
     */
    private static MainActivity ready(MainActivity main) {
        AppTestRule.idleUntil(() -> main.findViewById(R.id.main_loading_container).getVisibility() == View.GONE);
        return main;
    }

    private static MainActivity start() {
        return ready(AppTestRule.launch(MainActivity.class));
    }

    /**
     * Idles first so that pending fragment transactions commit before the container is read.
     */
    private static Fragment shown(MainActivity main) {
        AppTestRule.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_containers);
    }

    private static AHBottomNavigation bar(MainActivity main) {
        return main.findViewById(R.id.bottom_navigation_bar);
    }

    @Test
    public void tabsFollowTheFlavourAndTheCompanySettings() {
        MainActivity main = start();
        // home, sent, new, chats, notifications; the market has no order of its own
        assertEquals(5, bar(main).getItemsCount());
        assertTrue(shown(main) instanceof HomeScreenFragment);

        // a settings entry gives the market an order: it takes a place, the last one drops out
        FirebaseDatabase.getInstance().getReference("companies/c1/settings/navItemDefs/0")
                .updateChildren(java.util.Map.of("id", "MARKET", "order", 30.0, "op", "PAYMENT"));
        AppTestRule.idle();
        assertEquals(5, bar(main).getItemsCount());
        bar(main).setCurrentItem(1, true);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof ItemsListFragment);
    }

    @Test
    public void joblioReplacesHomeWithTheJobsPager() {
        // The flavour is written with commit before launch, so MainActivity reads joblio when it
        // builds its tabs.
        RuntimeEnvironment.getApplication().getSharedPreferences(Services.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(AppUtil.PRODUCT_FLAVOUR, "joblio").commit();
        MainActivity main = start();
        assertTrue(shown(main) instanceof HeaderedViewPagerFragment);
    }

    @Test
    public void switchingTabsShowsTheirContentAndTheBubbleFollowsTheActivity() {
        MainActivity main = start();
        // Tab 3 is chats.
        bar(main).setCurrentItem(3, true);
        assertTrue(shown(main) instanceof ChatListFragment);

        // Tab 4 holds the notifications bubble; it starts as "." and must clear once
        // newNotificationPending is set to false.
        TextView bubble = bar(main).getViewAtPosition(4).findViewById(
                com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        assertEquals(".", bubble.getText().toString());
        FirebaseDatabase.getInstance().getReference("activity/u1/newNotificationPending").setValue(false);
        AppTestRule.idleUntil(() -> bubble.getText().length() == 0);
    }

    @Test
    public void inviteCallbackWelcomesTheUser() {
        // The INVITE_CALLBACK welcome type makes MainActivity show a MaterialDialog titled
        // Welcome.
        Intent intent = MainActivity.newIntent(RuntimeEnvironment.getApplication(), MainWelcomeType.INVITE_CALLBACK);
        ready(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome", dialog.getTitleView().getText().toString());
    }

    /** Taps the row of the filter drawer's list that has the text. */
    private static void tapFilter(MainActivity main, String text) {
        androidx.recyclerview.widget.RecyclerView filters = main.findViewById(R.id.filter_drawer_list);
        for (int i = 0; i < filters.getAdapter().getItemCount(); i++) {
            View row = AppTestRule.row(filters, i);
            // Matches a row whose first text line is exactly the label, so longer labels that
            // begin with the same word do not match.
            if (AppTestRule.texts(row).startsWith(text + "\n")) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no filter " + text);
    }

    @Test
    public void filterDataOpensTheMerchantsMarketWhichTheDrawersOptionsNarrow() {
        User merchant = new User();
        merchant.setId("c1");
        // Filter data for merchant c1 with no product opens that merchant's market as a child list
        // tagged open_list inside the home screen.
        Intent intent = MainActivity.newFilterDataIntent(RuntimeEnvironment.getApplication(),
                MarketFilter.FilterData.builder().merchant(merchant).product((Bounty) null).build());
        MainActivity main = ready(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        HomeScreenFragment home = (HomeScreenFragment) shown(main);
        AppTestRule.idleUntil(() -> home.getChildFragmentManager().findFragmentByTag("open_list") != null);
        ItemsListFragment shop = (ItemsListFragment) home.getChildFragmentManager().findFragmentByTag("open_list");
        androidx.recyclerview.widget.RecyclerView list = shop.getView().findViewById(R.id.recycler_view);
        AppTestRule.idleUntil(() -> list.getAdapter().getItemCount() == 2);

        assertTrue(org.robolectric.Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.menu_filter).isVisible());
        // Calls the list's handler directly with a RoboMenuItem to open the filter drawer, the
        // same path a tap on the Filter item takes.
        shop.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_filter));
        tapFilter(main, "Price");
        tapFilter(main, "Free");
        tapFilter(main, "Free");
        android.widget.CheckedTextView free = AppTestRule.row(main.findViewById(R.id.filter_drawer_list), 0)
                .findViewById(R.id.filter_checkbox);
        // After these taps, row 0 of the drawer must be a checked Free option.
        assertTrue(free.isChecked());
        // Applying narrows the two items to the single free Fen mug and keeps the merchant id c1.
        main.findViewById(R.id.filter_drawer_apply).performClick();
        AppTestRule.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(AppTestRule.texts(AppTestRule.row(list, 0)).contains("Fen mug"));
        assertEquals("c1", shop.getFilter().getMerchantId());
        // MarketFilter.INSTANCE outlives the test, so its extras are cleared and cleanup runs to
        // keep this filter out of later tests.
        shop.getFilter().getExtras().clear();
        MarketFilter.INSTANCE.cleanup();
    }

    @Test
    public void theHomeHeaderShowsTheMatchesAtTheMainOneAndTheNews() {
        // Adds a match to the specials; the header must scroll so row 1, another match, is the
        // first visible one.
        FirebaseDatabase.getInstance().getReference("companies/c1/specials/MATCH/match0").setValue(java.util.Map.of(
                "id", "match0", "bounty", java.util.Map.of("id", "match0", "type", "MATCH", "title", "Hills vs Fenlafen",
                        "matchInfo", java.util.Map.of("matchId", "899", "matchTime", 1795600000L, "status", -1))));
        MainActivity main = start();
        androidx.recyclerview.widget.RecyclerView matches = main.findViewById(R.id.home_matches);
        androidx.recyclerview.widget.RecyclerView news = main.findViewById(R.id.home_news);
        AppTestRule.idleUntil(() -> matches.getVisibility() == View.VISIBLE && news.getVisibility() == View.VISIBLE);
        assertTrue(AppTestRule.texts(AppTestRule.row(matches, 1)).contains("Fenlafen vs Rivals"));
        assertEquals(1, ((androidx.recyclerview.widget.LinearLayoutManager) matches.getLayoutManager())
                .findFirstVisibleItemPosition());
        assertTrue(AppTestRule.texts(AppTestRule.row(news, 0)).contains("New coach for the juniors"));

        // Removing every news entry must hide the news list.
        FirebaseDatabase.getInstance().getReference("companies/c1/specials/NEWS").removeValue();
        AppTestRule.idle();
        assertEquals(View.GONE, news.getVisibility());
    }

    /** Drawers slide as the screen is drawn: this moves them on. */
    private static boolean settled(DrawerLayout drawers) {
        // Returns true so it can be chained before the drawer check inside an idleUntil condition,
        // moving the slide on at each poll.
        drawers.computeScroll();
        return true;
    }

    @Test
    public void backClosesDrawersThenGoesHomeThenExitsOnTheSecondPress() {
        MainActivity main = start();
        DrawerLayout drawers = main.findViewById(R.id.drawer_layout);
        // Opens the start drawer without animation; the first back press must close it and do
        // nothing else.
        drawers.openDrawer(Gravity.START, false);
        main.getOnBackPressedDispatcher().onBackPressed();
        AppTestRule.idleUntil(() -> settled(drawers) && !drawers.isDrawerOpen(Gravity.START));

        // Opens the end (filter) drawer with the market list's definition and a callback that
        // ignores changes.
        main.openFilterDrawer(new ListManager(main).getMarketDef(), null, changes -> { });
        AppTestRule.idleUntil(() -> settled(drawers) && drawers.isDrawerOpen(Gravity.END));
        main.getOnBackPressedDispatcher().onBackPressed();
        AppTestRule.idleUntil(() -> settled(drawers) && !drawers.isDrawerOpen(Gravity.END));

        bar(main).setCurrentItem(3, true);
        // Back on a tab other than home returns to home instead of leaving.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(main) instanceof HomeScreenFragment);

        // At home the first press only shows the press-again toast; the second finishes the
        // activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.msg_press_again_exit_app), AppTestRule.latestToast());
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCreatedBountyOpensMyBounties() {
        MainActivity main = start();
        // Request code 30 with RESULT_OK makes MainActivity switch to the user's sent bounties.
        main.onActivityResult(30, Activity.RESULT_OK, null);
        assertTrue(shown(main) instanceof MySentFragment);
    }

    @Test
    public void theSelectedTabSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ready(controller.get());
        bar(controller.get()).setCurrentItem(3, true);
        Bundle state = new Bundle();
        // The state is saved into a bundle before the activity is destroyed, and the new activity
        // is built from it, so tab 3 and the chat list must come back.
        controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity again = ready(Robolectric.buildActivity(MainActivity.class).setup(state).get());
        assertEquals(3, bar(again).getCurrentItem());
        assertTrue(shown(again) instanceof ChatListFragment);
    }

    @Test
    public void myHubAndTheDrawerShowTheirEntriesAndOpenThem() {
        // Replacing navItemDefs puts HUB at tab 1 and adds a Shop drawer entry whose action opens
        // the MARKET list.
        FirebaseDatabase.getInstance().getReference("companies/c1/settings/navItemDefs").setValue(java.util.List.of(
                java.util.Map.of("id", "HUB", "order", 30.0),
                java.util.Map.of("id", "SHOP", "label", "Shop", "action", "list://MARKET")));
        MainActivity main = start();
        bar(main).setCurrentItem(1, true);
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MyHubFragment);
        android.view.ViewGroup entries = main.findViewById(R.id.my_hub_entries);
        View sent = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            // every entry has its icon and its title
            assertTrue(AppTestRule.texts(entry), ((android.widget.ImageView) entry.findViewById(R.id.icon)).getDrawable() != null);
            assertFalse(AppTestRule.texts(entry).trim().isEmpty());
            if (AppTestRule.texts(entry).contains(main.getString(R.string.lbl_my_bounties))) sent = entry;
        }
        assertTrue(AppTestRule.texts(entries).contains(main.getString(R.string.lbl_create_group)));
        ((android.view.ViewGroup) sent).getChildAt(0).performClick();
        assertTrue(String.valueOf(shown(main)), shown(main) instanceof MySentFragment);

        // the drawer's entry of a company list opens that list
        android.view.ViewGroup drawerItems = main.findViewById(R.id.drawer_items);
        // The company's Shop entry is expected to be the drawer's last item.
        TextView shopEntry = (TextView) drawerItems.getChildAt(drawerItems.getChildCount() - 1);
        assertEquals("Shop", shopEntry.getText().toString());
        shopEntry.performClick();
        // The intent the entry started is replayed into a SingleFragActivity, which must show an
        // ItemsListFragment titled Shop.
        Intent opened = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        co.fenlafen.android.util.SingleFragActivity list = Robolectric.buildActivity(
                co.fenlafen.android.util.SingleFragActivity.class, opened).setup().get();
        assertEquals("Shop", list.getTitle().toString());
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_containers) instanceof ItemsListFragment);
        // the filter drawer lives on the main screen, so the list's own screen offers no Filter
        android.view.Menu menu = org.robolectric.Shadows.shadowOf(list).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_cart).isVisible());
        assertFalse(menu.findItem(R.id.menu_filter).isVisible());
    }
}
