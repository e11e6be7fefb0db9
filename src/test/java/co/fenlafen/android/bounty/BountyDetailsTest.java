/*
 * Robolectric tests of the bounty details screen and the album screen, run on the seeded database
 * with u1 signed in. Screens are reached as a user would reach them: a bare host activity calls
 * BountyRoute.navigate or BountyUtils.handleBountyTap. The started intent is captured and the
 * target activity is built from it. Many tests write to the database before or after opening a
 * screen, to check that menus follow roles, lists follow new data and shown content updates live.
 */
package co.fenlafen.android.bounty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.routing.BountyRoute;
import co.fenlafen.android.ui.DraggableListAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BountyDetailsTest {
    /**
     * Each test starts from the seed with u1, Ana Pop, signed in; with the seeded roles u1 sees
     * only Chat and Dismiss in the more menu.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /** The details screen as a link to the bounty opens it. */
    private static BountyDetailsActivity details(String bountyId) {
        // The host exists only to start the route from; its started intent is captured, not run.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BountyRoute.navigate(home, bountyId, BountyRoute.Part.DETAILS);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup brings the details screen to resumed, and idling lets the bounty and its comments
        // load.
        BountyDetailsActivity activity = Robolectric.buildActivity(BountyDetailsActivity.class, intent).setup().get();
        AppTestRule.idle();
        return activity;
    }

    private static MaterialDialog moreMenu(BountyDetailsActivity activity) {
        // The more button sits on the details card; its menu is whichever dialog opened last.
        activity.findViewById(R.id.bounty_details_card).findViewById(R.id.card_action_more).performClick();
        AppTestRule.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Native graphics make drawing onto the Bitmap real, so the pixel reads below see what the
     * avatar drew.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRouteOpensTheDetailsWithCommentsAndHiddenRatings() {
        BountyDetailsActivity activity = details("p1");
        assertEquals("Welcome to the club", ((TextView) activity.findViewById(R.id.card_title)).getText().toString());
        // Index 1 of the holder's texts, taken in view order, is the seeded comment's text.
        assertEquals("Hello everyone!", AppTestRule.texts(activity.findViewById(R.id.comments_holder)).split("\n")[1]);
        View ratings = activity.findViewById(R.id.comments_ratings_holder);
        // The ratings area holds one child and stays hidden until the toggle button is pressed.
        assertEquals(1, ((android.view.ViewGroup) ratings).getChildCount());
        assertEquals(View.GONE, ratings.getVisibility());
        activity.findViewById(R.id.comments_toggle_rate_details_btn).performClick();
        assertEquals(View.VISIBLE, ratings.getVisibility());
        // an author without a picture gets the first letter of the name on a disc
        android.widget.ImageView avatar = activity.findViewById(R.id.comments_holder).findViewById(R.id.comment_avatar);
        // The bitmap is 40 by 40. A pixel near the left edge at mid-height lies on the
        // primary-coloured disc, and the corner stays transparent (0). Somewhere in the central 20
        // by 20 square, a white pixel is the letter.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable letter = avatar.getDrawable();
        letter.setBounds(0, 0, 40, 40);
        letter.draw(new android.graphics.Canvas(drawn));
        assertTrue(letter instanceof co.fenlafen.android.util.TextDrawable);
        assertEquals(activity.getColor(R.color.colorPrimary), drawn.getPixel(4, 20));
        assertEquals(0, drawn.getPixel(0, 0));
        boolean white = false;
        for (int x = 10; x < 30; x++) for (int y = 10; y < 30; y++) white |= drawn.getPixel(x, y) == android.graphics.Color.WHITE;
        assertTrue("the letter is drawn", white);

        // a new comment shows up live
        FirebaseDatabase.getInstance().getReference("comments/p1/k3")
                .setValue(Map.of("id", "k3", "text", "Glad to be here", "createdAt", 1796000000014L,
                        "author", Map.of("id", "u2", "name", "Ben Stone")));
        // One idle is enough for the written comment to appear without reopening the screen.
        AppTestRule.idle();
        assertTrue(AppTestRule.texts(activity.findViewById(R.id.comments_holder)).contains("Glad to be here"));
    }

    /** The comment row that shows the text. */
    private static View commentRow(BountyDetailsActivity activity, String text) {
        // The first child whose texts contain the string wins; if none does, the test fails with a
        // message naming the text.
        android.view.ViewGroup comments = activity.findViewById(R.id.comments_holder);
        for (int i = 0; i < comments.getChildCount(); i++) {
            if (AppTestRule.texts(comments.getChildAt(i)).contains(text)) return comments.getChildAt(i);
        }
        throw new AssertionError("no comment " + text);
    }

    @Test
    public void aCommentInAnotherLanguageOffersItsTranslation() {
        String french = "Bonjour à tous, le match commence à huit heures ce soir";
        String english = "Hello everyone, the match starts at eight tonight";
        // The seeded comment k1 is rewritten in French and an English comment k3 is added before
        // the screen opens, so both arrive with the first load.
        FirebaseDatabase.getInstance().getReference("comments/p1/k1/text").setValue(french);
        FirebaseDatabase.getInstance().getReference("comments/p1/k3")
                .setValue(Map.of("id", "k3", "text", english, "createdAt", 1796000000014L,
                        "author", Map.of("id", "u2", "name", "Ben Stone")));
        BountyDetailsActivity activity = details("p1");
        View translate = commentRow(activity, french).findViewById(R.id.comment_translate_btn);
        // The button appears asynchronously, hence idleUntil's wait of up to ten seconds.
        AppTestRule.idleUntil(() -> translate.getVisibility() == View.VISIBLE);
        // A further 300 ms gives the English row the same chance before asserting its button
        // stayed hidden; a check right away would pass vacuously.
        AppTestRule.idleFor(300);
        assertEquals(View.GONE, commentRow(activity, english).findViewById(R.id.comment_translate_btn).getVisibility());

        // no translation model can be had: the handler says so
        translate.performClick();
        AppTestRule.idleUntil(() -> "Translation failed, try again later".equals(AppTestRule.latestToast()));
        // After the failure the translation view stays hidden.
        assertEquals(View.GONE, commentRow(activity, french).findViewById(R.id.comment_translation).getVisibility());
    }

    private static List<String> labels(MaterialDialog menu) {
        // The menu's item texts, in order.
        List<String> labels = new java.util.ArrayList<>();
        for (CharSequence item : menu.getItems()) labels.add(item.toString());
        return labels;
    }

    @Test
    public void theMoreMenuOffersWhatTheRolesAllowAndBookmarks() {
        // With the seeded roles only Chat and Dismiss are offered.
        assertEquals(List.of("Chat", "Dismiss"), labels(moreMenu(details("p1"))));

        FirebaseDatabase.getInstance().getReference("userData/u1/roles").setValue(List.of("USER", "ADMIN"));
        // Idle before reopening so the role change has arrived when the new screen builds its
        // menu.
        AppTestRule.idle();
        BountyDetailsActivity activity = details("p1");
        MaterialDialog menu = moreMenu(activity);
        assertEquals(List.of("Share", "Bookmark", "Chat", "Dismiss"), labels(menu));
        // Row 1 is Bookmark; tapping it writes bookmarks/u1/p1 and shows the bookmarked toast.
        AppTestRule.row(menu.getRecyclerView(), 1).performClick();
        AppTestRule.idle();
        assertTrue(AppTestRule.read("bookmarks/u1/p1").exists());
        assertEquals(activity.getString(R.string.msg_bookmarked), AppTestRule.latestToast());
    }

    /** The authors of the list's rows, top down as laid out on a phone-sized screen. */
    private static List<String> authorsTopDown(RecyclerView list) {
        // Called only for its measure and layout pass at phone size; only rows that fit become
        // children.
        AppTestRule.row(list, 0);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Child order need not follow screen order, so rows are sorted by their top edge.
        rows.sort(java.util.Comparator.comparingInt(View::getTop));
        List<String> authors = new java.util.ArrayList<>();
        for (View row : rows) authors.add(((TextView) row.findViewById(R.id.response_author)).getText().toString());
        return authors;
    }

    @Test
    public void myBountyListsItsResponsesNewestFirstOrOffersToShareIt() {
        BountyDetailsActivity activity = details("mine1");
        RecyclerView list = activity.findViewById(R.id.bounty_details_bottom).findViewById(R.id.recycler_view);
        // Responses load after the screen, so wait until the adapter holds the seeded two.
        AppTestRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Carla Diaz", "Ben Stone"), authorsTopDown(list));
        // Dan Roe's response, written while the screen is open, goes to the top as the newest.
        FirebaseDatabase.getInstance().getReference("responses/mine1/r3").setValue(Map.of("id", "r3",
                "bountyId", "mine1", "status", "PENDING", "createdAt", 1796000000069L,
                "author", Map.of("id", "u9", "name", "Dan Roe")));
        AppTestRule.idle();
        assertEquals(List.of("Dan Roe", "Carla Diaz", "Ben Stone"), authorsTopDown(list));

        // With every response removed, a freshly opened screen shows the empty state, whose button
        // offers to share the bounty through a chooser.
        FirebaseDatabase.getInstance().getReference("responses/mine1").removeValue();
        BountyDetailsActivity empty = details("mine1");
        View emptyState = empty.findViewById(R.id.bounty_details_bottom).findViewById(R.id.recycler_empty_state);
        AppTestRule.idleUntil(() -> emptyState.getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.recycler_empty_button).performClick();
        Intent share = shadowOf(empty).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void myBundlesCardsAreReorderedByDrag() {
        // u1 is made the author of contest1 before opening; Reorder's position is found by label
        // rather than assumed.
        FirebaseDatabase.getInstance().getReference("bounties/contest1/author")
                .setValue(Map.of("id", "u1", "name", "Ana Pop"));
        BountyDetailsActivity activity = details("contest1");
        MaterialDialog menu = moreMenu(activity);
        int reorder = labels(menu).indexOf("Reorder");
        AppTestRule.row(menu.getRecyclerView(), reorder).performClick();
        AppTestRule.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView cards = dialog.findViewById(R.id.reorder_bounties_recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        ((DraggableListAdapter<?>) cards.getAdapter()).onViewMoved(1, 0);
        dialog.findViewById(R.id.reorder_submit_btn).performClick();
        AppTestRule.idle();
        assertEquals(0L, AppTestRule.read("subbounties/contest1/q2/order").getValue());
        assertEquals(1L, AppTestRule.read("subbounties/contest1/q1/order").getValue());
    }

    @Test
    public void anAlbumShowsItsPhotosAsACollage() {
        // handleBountyTap takes a FragmentActivity, so the host is one; album1 is read straight
        // from the seed.
        Activity home = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        BountyUtils.handleBountyTap((androidx.fragment.app.FragmentActivity) home,
                AppTestRule.read("bounties/album1").getValue(co.fenlafen.android.model.Bounty.class));
        Intent intent = shadowOf(home).getNextStartedActivity();
        AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
        AppTestRule.idle();
        // The title view shows the title and the description on two lines.
        assertEquals("Season opener\nPhotos of the first match.",
                ((TextView) album.findViewById(R.id.album_details_title)).getText().toString());
        assertEquals("2 photos", ((TextView) album.findViewById(R.id.album_details_bottom_txt)).getText().toString());
        // the description shows once, under the title: the container holds the collage alone
        android.view.ViewGroup container = album.findViewById(R.id.album_details_container);
        assertEquals(1, container.getChildCount());
        co.fenlafen.android.ui.ImagesCollage collage = (co.fenlafen.android.ui.ImagesCollage) container.getChildAt(0);
        // The collage holds one child per photo, two here.
        assertEquals(2, collage.getChildCount());
    }

    @Test
    public void galleryCardsOpenTheirOfferOrTheirBounty() {
        // Both gallery attachments are written into p1 before opening: the first is a promotion
        // pointing at promo1, the second points at album1's bounty path.
        FirebaseDatabase.getInstance().getReference("bounties/p1/attachments/attachments").setValue(List.of(
                Map.of("url", "file:///photos/3.jpg", "type", "IMAGE", "displayStyle", "GALLERY",
                        "title", "Member offer", "meaning", "PROMOTION", "actionUrl", "/promotions/promo1"),
                Map.of("url", "file:///photos/4.jpg", "type", "IMAGE", "displayStyle", "GALLERY",
                        "note", "The season in pictures", "actionUrl", "/bounties/album1")));
        BountyDetailsActivity activity = details("p1");
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.bounty_details_attachments_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        View offer = pager.getChildAt(0);
        assertEquals("Member offer", ((TextView) offer.findViewById(R.id.custom_attachment_item_description_tv)).getText().toString());
        TextView offerButton = offer.findViewById(R.id.custom_attachment_item_details_btn);
        // A promotion's button reads OFFER and opens a dialog whose message mentions 5.00.
        assertEquals("OFFER", offerButton.getText().toString());
        offerButton.performClick();
        AppTestRule.idle();
        androidx.appcompat.app.AlertDialog reward = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) reward.findViewById(android.R.id.message)).getText().toString().contains("5.00"));

        View details = pager.getChildAt(1);
        assertEquals("The season in pictures", ((TextView) details.findViewById(R.id.custom_attachment_item_description_tv)).getText().toString());
        details.findViewById(R.id.custom_attachment_item_details_btn).performClick();
        // A /bounties/ action opens the details screen, album1 included.
        assertEquals(BountyDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the live bounty renames its offer: the shown card follows
        FirebaseDatabase.getInstance().getReference("bounties/p1/attachments/attachments/0/title").setValue("Spring offer");
        AppTestRule.idle();
        String pages = AppTestRule.texts(pager);
        // The message argument puts the pages' texts in the failure report.
        assertTrue(pages, pages.contains("Spring offer") && !pages.contains("Member offer"));
    }
}
