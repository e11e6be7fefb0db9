/*
 * Covers card lists under Robolectric: the home stream built from the user's stream index,
 * including removal of broken cards and its spacing, and the banner pager that turns on its own
 * and survives view recreation. It also covers hashtag search with results or an empty state, the
 * card list and menu of the user's own contest, and page-wise loading in ItemsViewModel. Tests
 * seed data by writing to the database, then poll with idleUntil before reading views or
 * snapshots. rows joins the texts of all list rows, so that card order can be checked by comparing
 * indexOf positions.
 */
package co.fenlafen.android.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.bounty.ContestDetailsActivity;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ResCache;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Supplies the seeded database and the read, launch, row, texts and idle helpers that every
     * test here calls.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Launches the home screen and waits until its loading container is gone; the extra idle lets
     * work queued after that run before assertions.
     */
    private static MainActivity home() {
        MainActivity main = AppTestRule.launch(MainActivity.class);
        AppTestRule.idleUntil(() -> main.findViewById(R.id.main_loading_container).getVisibility() == View.GONE);
        AppTestRule.idle();
        return main;
    }

    /** The texts of every row of the list, laid out on a phone-sized screen. */
    private static String rows(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        // Runs up to the adapter's item count rather than the list's child count, taking every row
        // from AppTestRule.row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) text.append(AppTestRule.texts(AppTestRule.row(list, i)));
        return text.toString();
    }

    @Test
    public void theHomeStreamFollowsMyIndexAndCleansUpInvalidCards() {
        // commit writes the preference synchronously, so auto_cleanup is on before the home screen
        // is launched.
        RuntimeEnvironment.getApplication().getSharedPreferences(Services.SETTINGS, Context.MODE_PRIVATE).edit()
                .putBoolean("auto_cleanup", true).commit();
        // Seeds two index entries whose stream cards carry only an id and a card type, plus a TIPS
        // special at priority -5, the lowest priority seeded here, whose card lives under
        // specials/u1/TIPS.
        FirebaseDatabase.getInstance().getReference().updateChildren(Map.of(
                "streamIndex/u1/broken", Map.of(".priority", -4),
                "streams/u1/broken", Map.of("id", "broken", "cardType", "BOUNTY"),
                "streamIndex/u1/broken2", Map.of(".priority", -3),
                "streams/u1/broken2", Map.of("id", "broken2", "cardType", "BOUNTY"),
                "streamIndex/u1/tip", Map.of(".priority", -5, "userSpecial", "TIPS"),
                "specials/u1/TIPS/tip", Map.of("id", "tip", "bounty",
                        Map.of("id", "tip", "type", "POST", "title", "Tip of the day", "createdAt", 1796000000090L))));
        MainActivity main = home();
        RecyclerView stream = main.findViewById(R.id.home_stream);
        // Waits for the text of the card expected last before checking order.
        AppTestRule.idleUntil(() -> rows(stream).contains("Season opener"));
        String rows = rows(stream);
        // The expected order is the tip first, then Welcome to the club, Club quiz and Season
        // opener.
        assertTrue(rows, rows.indexOf("Tip of the day") < rows.indexOf("Welcome to the club"));
        assertTrue(rows, rows.indexOf("Welcome to the club") < rows.indexOf("Club quiz"));
        assertTrue(rows, rows.indexOf("Club quiz") < rows.indexOf("Season opener"));
        // With cleanup enabled, both broken cards are removed from the user's stream.
        assertFalse(AppTestRule.read("streams/u1/broken").exists());
        assertFalse(AppTestRule.read("streams/u1/broken2").exists());
        // each cleaned-up card keeps its own record
        java.util.Set<String> cleaned = new java.util.TreeSet<>();
        // The last path segment of each cleanup record is taken as the card id; the TreeSet
        // collects the distinct ids for comparison.
        for (DataSnapshot record : AppTestRule.read("autoCleanups").getChildren()) {
            String path = String.valueOf(record.child("path").getValue());
            cleaned.add(path.substring(path.lastIndexOf('/') + 1));
        }
        assertEquals(java.util.Set.of("broken", "broken2"), cleaned);

        // the gaps: plain cards flow on, a contest keeps the wide one above it
        ResCache res = new ResCache(main);
        // The first decoration of the stream supplies the gaps; each row is measured with a fresh
        // State.
        RecyclerView.ItemDecoration decoration = stream.getItemDecorationAt(0);
        Rect first = new Rect();
        Rect post = new Rect();
        Rect contest = new Rect();
        decoration.getItemOffsets(first, AppTestRule.row(stream, 0), stream, new RecyclerView.State());
        decoration.getItemOffsets(post, AppTestRule.row(stream, 1), stream, new RecyclerView.State());
        decoration.getItemOffsets(contest, AppTestRule.row(stream, 2), stream, new RecyclerView.State());
        // Row 1, a plain post, gets no top gap.
        assertEquals(0, post.top);
        // Row 2, the contest, gets the first row's top offset plus one space offset from ResCache.
        assertEquals(first.top + res.getSpaceOffset(), contest.top);
    }

    /**
     * Checks the automatic turn and the tap target, then that detaching and reattaching the
     * fragment leaves the page count unchanged.
     */
    @Test
    public void theBannersTurnByThemselvesAndATapOpensTheBounty() {
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.banners_view_pager);
        AppTestRule.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(0, pager.getCurrentItem());
        // Advancing the main looper by 5100 ms is enough for one automatic turn, from page 0 to
        // page 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, pager.getCurrentItem());

        View banner = pager.getChildAt(0);
        banner.performClick();
        // getNextStartedActivity returns the intent that was started without launching it, so only
        // the target class is checked.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BountyDetailsActivity.class.getName(), opened.getComponent().getClassName());

        // a recreated view (as on return from the back stack) keeps one looping copy
        int pages = pager.getAdapter().getCount();
        // findFragment locates the fragment that hosts the pager view.
        androidx.fragment.app.Fragment banners = androidx.fragment.app.FragmentManager.findFragment(pager);
        // Detach then attach, each with commitNow, destroys and rebuilds the fragment's view
        // synchronously, which is what the page-count comparison relies on.
        banners.getParentFragmentManager().beginTransaction().detach(banners).commitNow();
        banners.getParentFragmentManager().beginTransaction().attach(banners).commitNow();
        ViewPager recreated = banners.getView().findViewById(R.id.banners_view_pager);
        assertEquals(pages, recreated.getAdapter().getCount());
    }

    /**
     * A tapped hashtag opens the search for that tag; a tag with no matches shows the empty layout
     * and hides the list.
     */
    @Test
    public void aHashtagSearchListsTheMatchingCardsOrTheEmptyState() {
        // A plain host activity is used only to catch the intents that the span click and navigate
        // start.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        co.fenlafen.android.ui.RichTextView post = new co.fenlafen.android.ui.RichTextView(from, null);
        post.setRichText("Say hello to the new members! #welcome");
        android.text.Spanned text = (android.text.Spanned) post.getText();
        // The first ClickableSpan in the rendered text is the hashtag link; clicking it starts the
        // search screen built on the next line.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(post);
        CardsSearchActivity search = Robolectric.buildActivity(CardsSearchActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The tag itself, with its #, becomes the screen title.
        assertEquals("#welcome", search.getTitle().toString());
        RecyclerView list = search.findViewById(R.id.recycler_view);
        AppTestRule.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(rows(list).contains("Welcome to the club"));

        // A tag that matches no card.
        CardsSearchActivity.navigate(from, "#nothing");
        CardsSearchActivity none = Robolectric.buildActivity(CardsSearchActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        AppTestRule.idleUntil(() -> none.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.recycler_view).getVisibility());
    }

    /**
     * Gives the contest card in the user's stream u1 as author, opens it by tap, and checks the
     * more-actions menu and the listed questions.
     */
    @Test
    public void myContestListsItsQuestionsAsCards() {
        // my contest's card, as my stream has it
        FirebaseDatabase.getInstance().getReference("streams/u1/contest1/bounty/author").setValue(java.util.Map.of("id", "u1"));
        // The bounty is read from the stream copy after the author is written, so it carries u1 as
        // its author.
        Bounty contest = AppTestRule.read("streams/u1/contest1/bounty").getValue(Bounty.class);
        androidx.fragment.app.FragmentActivity from = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // For a contest, the tap starts ContestDetailsActivity, and that intent is replayed on the
        // next line.
        BountyUtils.handleBountyTap(from, contest);
        ContestDetailsActivity details = Robolectric.buildActivity(ContestDetailsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        AppTestRule.idle();
        details.findViewById(R.id.card_action_more).performClick();
        AppTestRule.idle();
        com.afollestad.materialdialogs.MaterialDialog menu = (com.afollestad.materialdialogs.MaterialDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The author's menu offers Reorder and not Chat; the item list is passed as the failure
        // message.
        assertTrue(java.util.Arrays.toString(menu.getItems().toArray()), menu.getItems().contains("Reorder"));
        assertFalse(menu.getItems().contains("Chat"));
        menu.dismiss();
        RecyclerView list = details.findViewById(R.id.contest_bottom_container).findViewById(R.id.recycler_view);
        // Both seeded questions must arrive before order is compared.
        AppTestRule.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        String rows = rows(list);
        // Questions are listed in their order, the France question before the football one.
        assertTrue(rows, rows.indexOf("capital of France") < rows.indexOf("football"));

        // Removing all of the contest's sub-bounties switches the bottom list to its empty layout.
        FirebaseDatabase.getInstance().getReference("subbounties/contest1").removeValue();
        AppTestRule.idle();
        assertEquals(View.VISIBLE, details.findViewById(R.id.contest_bottom_container)
                .findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void aListLoadsAPageAtATimeAndARefreshStartsOver() {
        // Seeds 35 deals whose createdAt values rise by one per deal.
        java.util.Map<String, Object> deals = new java.util.HashMap<>();
        for (int i = 0; i < 35; i++) {
            deals.put("bounties/d" + i, Map.of("id", "d" + i, "type", "DEAL", "title", "Deal " + i,
                    "createdAt", 1796000001000L + i));
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(deals);
        co.fenlafen.android.viewmodel.ItemsViewModel model = new co.fenlafen.android.viewmodel.ItemsViewModel();
        // Yields -1 until the model has posted anything, so the waits below cannot match early.
        java.util.function.IntSupplier size = () -> model.getItemsListsData().getValue() == null ? -1
                : model.getItemsListsData().getValue().get("deals").getItems().size();
        co.fenlafen.android.model.Filter filter = new co.fenlafen.android.model.Filter();

        // Page 0 without refresh yields 30 items.
        model.fetchContent("deals", filter, Bounty.BountyType.DEAL, 0, false);
        AppTestRule.idleUntil(() -> size.getAsInt() == 30);
        // Page 1 grows the list to 36, so the second page is appended to the first.
        model.fetchContent("deals", filter, Bounty.BountyType.DEAL, 1, false);
        AppTestRule.idleUntil(() -> size.getAsInt() == 36);
        // Refresh set to true at page 0 brings the list back to 30.
        model.fetchContent("deals", filter, Bounty.BountyType.DEAL, 0, true);
        AppTestRule.idleUntil(() -> size.getAsInt() == 30);
    }
}
