/*
 * Drives the fixtures list screen through the real main activity under Robolectric. openFixtures
 * writes a FIXTURES navigation item for company c1 into the database before launch, waits for
 * loading to end, selects bottom tab 1 and returns whatever fragment then sits in the main
 * container. Match data arrives asynchronously, so each test first waits for the adapter to exist
 * and hold two rows. row lays the list out before it looks up a row.
 */
package co.fenlafen.android.isports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.home.MainActivity;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListFragmentTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /** The company's fixtures list as a tab, as its settings name it. */
    private static ScheduleListFragment openFixtures() {
        // The item is written before MainActivity starts so that the activity's startup read of
        // the settings includes it; the test then relies on it landing at tab index 1.
        FirebaseDatabase.getInstance().getReference("companies/c1/settings/navItemDefs/0")
                .updateChildren(Map.of("id", "FIXTURES", "order", 30.0, "action", "list://FIXTURES", "label", "Fixtures"));
        MainActivity main = AppTestRule.launch(MainActivity.class);
        // Selecting a tab before the loading container hides could act on a bottom bar that has no
        // items yet.
        AppTestRule.idleUntil(() -> main.findViewById(R.id.main_loading_container).getVisibility() == View.GONE);
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) main.findViewById(R.id.bottom_navigation_bar)).setCurrentItem(1, true);
        // The tab switch commits its fragment transaction asynchronously; without this idle,
        // findFragmentById could return null or the previous fragment.
        AppTestRule.idle();
        return (ScheduleListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_containers);
    }

    private static RecyclerView list(ScheduleListFragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that have been laid out, so the list is
     * measured at exactly 720x1280 px and laid out first; an unbound position would make the
     * itemView access throw.
     */
    private static View row(ScheduleListFragment fragment, int position) {
        RecyclerView list = list(fragment);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTheTeamsMatchesInOrderWithScoresAndTheNextOneFlagged() {
        ScheduleListFragment fragment = openFixtures();
        // The adapter is checked for null as well as count because the fragment can be returned
        // before its adapter is attached.
        AppTestRule.idleUntil(() -> fragment.getAdapter() != null && fragment.getAdapter().getItemCount() == 2);
        View played = row(fragment, 0);
        assertEquals("Hills", ((TextView) played.findViewById(R.id.schedule_team_1_name)).getText().toString());
        assertEquals("2", ((TextView) played.findViewById(R.id.schedule_team_2_score)).getText().toString());
        // Row 0 is a played match, so it shows real scores and no next-match marker.
        assertEquals(View.GONE, played.findViewById(R.id.schedule_next_indicator).getVisibility());
        View next = row(fragment, 1);
        assertEquals(View.VISIBLE, next.findViewById(R.id.schedule_next_indicator).getVisibility());
        // Row 1 is the upcoming match: flagged as next, and its unknown score shows the
        // placeholder string instead of a number.
        assertEquals(fragment.getString(R.string.placeholder),
                ((TextView) next.findViewById(R.id.schedule_team_1_score)).getText().toString());
    }

    @Test
    public void tappingAMatchOpensItsBountyOrSaysThereIsNone() {
        ScheduleListFragment fragment = openFixtures();
        AppTestRule.idleUntil(() -> fragment.getAdapter() != null && fragment.getAdapter().getItemCount() == 2);
        row(fragment, 1).performClick();
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
        // below can still read it.
        AppTestRule.idleUntil(() -> shadowOf(fragment.requireActivity()).peekNextStartedActivity() != null);
        assertEquals(BountyDetailsActivity.class.getName(),
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        // Row 0 has no bounty, so instead of starting an activity it must raise the not-available
        // toast.
        row(fragment, 0).performClick();
        AppTestRule.idleUntil(() -> fragment.getString(R.string.msg_details_not_available).equals(AppTestRule.latestToast()));
    }

    @Test
    public void noMatchOfTheTeamShowsTheEmptyState() {
        // Replacing the company's team list with t9 before launch leaves no fixture that involves
        // a listed team.
        FirebaseDatabase.getInstance().getReference("companies/c1/settings/teamIds").setValue(java.util.List.of("t9"));
        ScheduleListFragment fragment = openFixtures();
        View empty = fragment.getView().findViewById(R.id.empty_layout);
        AppTestRule.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) empty.findViewById(R.id.empty_title)).getText().toString().contains("No matches"));
    }
}
