/*
 * Covers responses to bounties. The first test builds an intent by resolving a response path with
 * Router and opens ResponseDetailsActivity with it. It checks the message, that the owner's four
 * actions fit on one line each in a 360dp row, and that accepting and commenting write to the
 * database. The other tests open MainActivity under the joblio flavour, where a headered ViewPager
 * holds one ResponseListDataFragment per status. rows reads a page's adapter count, or -1 while
 * the adapter is not set.
 */
package co.fenlafen.android.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.jobs.ResponseListDataFragment;
import co.fenlafen.android.routing.ResponseRoute;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.AppUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aResponseOpenedByItsRouteIsShownLiveWithTheOwnersActions() {
        // a notification's route to a response to my bounty
        ResponseRoute route = (ResponseRoute) new Router(RuntimeEnvironment.getApplication())
                .getRoute("/bounties/mine1/responses/r1");
        // setup runs the activity through create, start and resume.
        ResponseDetailsActivity details = Robolectric.buildActivity(ResponseDetailsActivity.class, route.getIntent())
                .setup().get();
        // Views are waited for because the response loads asynchronously after the activity is
        // created.
        AppTestRule.idleUntil(() -> details.findViewById(R.id.response_message) != null);
        assertEquals("I coached for five years.",
                ((TextView) details.findViewById(R.id.response_message)).getText().toString());
        View accept = details.findViewById(R.id.response_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());

        // the four actions share a 360dp row, each label on one line
        View row = details.findViewById(R.id.bounty_response_details_layout);
        // 360dp converted to pixels; at density 1.0 this is 360 px.
        int width = Math.round(360 * details.getResources().getDisplayMetrics().density);
        // Width is exact and height unspecified so the row takes the height it needs; layout then
        // gives each TextView a text layout, which getLineCount depends on.
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, width, row.getMeasuredHeight());
        for (int id : new int[]{R.id.response_accept, R.id.response_reject, R.id.response_chat, R.id.response_comment}) {
            TextView action = row.findViewById(id);
            assertEquals(View.VISIBLE, action.getVisibility());
            // The label is passed as the assertion message so that a failure names the action that
            // wrapped.
            assertEquals(action.getText().toString(), 1, action.getLineCount());
        }

        accept.performClick();
        AppTestRule.idle();
        // Accepting writes ACCEPTED to the response's status and hides the accept action.
        assertEquals("ACCEPTED", AppTestRule.read("responses/mine1/r1/status").getValue());
        assertEquals(View.GONE, accept.getVisibility());

        details.findViewById(R.id.response_comment).performClick();
        // The comment action opens an input dialog; the positive button stores the text as a child
        // under comments/r1, read here as the first child.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Welcome aboard");
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertEquals("Welcome aboard",
                AppTestRule.read("comments/r1").getChildren().iterator().next().child("text").getValue());
    }

    /**
     * No navigation item is written here; under joblio the main screen itself shows the applicants
     * pager.
     */
    private static ViewPager openApplicants() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Services.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(AppUtil.PRODUCT_FLAVOUR, "joblio").commit();
        MainActivity main = AppTestRule.launch(MainActivity.class);
        AppTestRule.idleUntil(() -> main.findViewById(R.id.main_loading_container).getVisibility() == View.GONE);
        return main.findViewById(R.id.headered_view_pager);
    }

    private static int rows(ViewPager pager, int page) {
        ResponseListDataFragment fragment = (ResponseListDataFragment) ((androidx.fragment.app.FragmentPagerAdapter)
                pager.getAdapter()).getItem(page);
        // -1 tells an adapter that is not yet attached apart from an empty list.
        return fragment.getAdapter() == null ? -1 : fragment.getAdapter().getItemCount();
    }

    @Test
    public void receivedResponsesAreListedByStatus() {
        ViewPager pager = openApplicants();
        assertEquals("Pending", pager.getAdapter().getPageTitle(0).toString());
        // Page 0 (Pending) has one seeded response, page 3 has two, and page 1 has none, so it
        // shows the empty layout.
        AppTestRule.idleUntil(() -> rows(pager, 0) == 1);
        pager.setCurrentItem(3);
        AppTestRule.idleUntil(() -> rows(pager, 3) == 2);
        pager.setCurrentItem(1);
        View page = ((ResponseListDataFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(1)).getView();
        AppTestRule.idleUntil(() -> page.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scrollingAsksTheNextPageUntilTheLastOne() {
        // Twelve more pending responses with rising createdAt are written before launch, making 13
        // pending with the seeded one.
        Map<String, Object> more = new HashMap<>();
        for (int i = 0; i < 12; i++) {
            Map<String, Object> response = new HashMap<>();
            response.put("id", "x" + i);
            response.put("status", "PENDING");
            response.put("message", "Applicant " + i);
            response.put("createdAt", 1796000000100L + i);
            more.put("x" + i, response);
        }
        FirebaseDatabase.getInstance().getReference("responses/mine1").updateChildren(more);
        ViewPager pager = openApplicants();
        // The first load stops at 10 rows, one page.
        AppTestRule.idleUntil(() -> rows(pager, 0) == 10);
        RecyclerView list = ((ResponseListDataFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(0)).getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 600);
        // Scrolling far past the end reaches the last row and asks for the next page, which holds
        // the remaining 3: 10 + 3 = 13.
        list.scrollBy(0, 10000);
        AppTestRule.idleUntil(() -> rows(pager, 0) == 13);
        // The list is laid out again because its adapter grew; a second scroll to the end must not
        // add rows, since 13 was the last page.
        list.layout(0, 0, 720, 600);
        list.scrollBy(0, 10000);
        AppTestRule.idle();
        assertEquals(13, rows(pager, 0));
        assertTrue(pager.getAdapter().getCount() >= 4);

        // more applicants came while I was away: back on the screen, paging goes on
        more.clear();
        // Ten more (x12 to x21) bring the pending total to 23.
        for (int i = 12; i < 22; i++) {
            more.put("x" + i, Map.of("id", "x" + i, "status", "PENDING", "message", "Applicant " + i,
                    "createdAt", 1796000000100L + i));
        }
        FirebaseDatabase.getInstance().getReference("responses/mine1").updateChildren(more);
        ResponseListDataFragment pending = (ResponseListDataFragment) ((androidx.fragment.app.FragmentPagerAdapter)
                pager.getAdapter()).getItem(0);
        // Pausing and resuming the page reloads it; the list reaches 20 rows, and one scroll
        // brings the last 3, giving 23.
        pending.onPause();
        pending.onResume();
        AppTestRule.idleUntil(() -> rows(pager, 0) == 20);
        list.layout(0, 0, 720, 600);
        list.scrollBy(0, 10000);
        AppTestRule.idleUntil(() -> rows(pager, 0) == 23);
    }
}
