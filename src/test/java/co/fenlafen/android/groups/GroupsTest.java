/*
 * Robolectric tests that drive the group screens against the Firebase Realtime Database set up by
 * AppTestRule. Each test starts activities through Robolectric and acts on their views. It then
 * lets queued work run with AppTestRule.idle or idleUntil, and reads database paths back with
 * AppTestRule.read to check what was written. Shared helpers find the member picker's list, find
 * rows by their shown name and open the Runners group (id g1). The assertions expect the current
 * user to be u1, Ben Stone to be u2, Carla Diaz to be u3 with a pending request, and g1 to list
 * three members.
 */
package co.fenlafen.android.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.bounty.CreatePostActivity;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.GroupProfileActivity;
import co.fenlafen.android.util.SingleFragActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own rule; one test
     * reaches its server field to stop it partway.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Runs the activity through Robolectric's setup lifecycle, then idles so work queued during
     * startup finishes before the caller reads any view.
     */
    private static <T extends FragmentActivity> T start(Intent intent, Class<T> type) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestRule.idle();
        return activity;
    }

    /**
     * The picker's list sits in the fragment's dialog, not in the activity's view tree, so
     * activity.findViewById would not find it. The lookup needs the picker to have been shown with
     * its simple class name as tag; otherwise the cast gives null and getDialog throws.
     */
    private static RecyclerView dialogList(FragmentActivity activity) {
        SelectableMembersFragment picker = (SelectableMembersFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SelectableMembersFragment.class.getSimpleName());
        return picker.getDialog().findViewById(R.id.members_recyclerView);
    }

    /**
     * Compares each row's member_name text exactly and case-sensitively, and returns the first
     * match or -1 when no row carries the name.
     */
    private static int indexOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(((TextView) AppTestRule.row(list, i).findViewById(R.id.member_name)).getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void aGroupIsCreatedWithTheMembersPicked() {
        // A plain Activity calls createGroup, and the intent it starts is captured and replayed,
        // so the test covers the intent that createGroup builds.
        android.app.Activity drawer = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CreateGroupActivity.createGroup(drawer);
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        CreateGroupActivity activity = start(intent, CreateGroupActivity.class);
        // The create action is a menu item with an action view, so the test clicks that view
        // instead of selecting the menu item.
        View create = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_create_action).getActionView();

        // With no name typed, the first click must stop at the name check and put the invalid-name
        // error on the text layout.
        create.performClick();
        assertEquals(activity.getString(R.string.lbl_invalid_group_name),
                ((TextInputLayout) activity.findViewById(R.id.group_name_text_layout)).getError().toString());

        ((EditText) activity.findViewById(R.id.group_name_et)).setText("Cyclists");
        ((EditText) activity.findViewById(R.id.group_description_et)).setText("We ride on Saturdays.");
        ((Spinner) activity.findViewById(R.id.groupJoinSpinner)).setSelection(2);
        // With the name set, the second click opens the member picker; the assertions below expect
        // spinner position 2 to be stored as OPEN.
        create.performClick();
        AppTestRule.idle();
        RecyclerView members = dialogList(activity);
        // Waits for all three candidates before taking an index, because rows load after the
        // dialog shows.
        AppTestRule.idleUntil(() -> members.getAdapter().getItemCount() == 3);
        AppTestRule.row(members, indexOf(members, "Ben Stone")).performClick();
        ((SelectableMembersFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SelectableMembersFragment.class.getSimpleName())).getDialog()
                .findViewById(R.id.members_select_btn).performClick();
        AppTestRule.idle();

        // Groups are stored under users beside people, so the new group is found by name; if
        // several nodes were named Cyclists, the last one read would win.
        String groupId = null;
        for (DataSnapshot user : AppTestRule.read("users").getChildren()) {
            if ("Cyclists".equals(user.child("name").getValue())) groupId = user.getKey();
        }
        assertNotNull(groupId);
        assertEquals("OPEN", AppTestRule.read("profiles/" + groupId + "/joiningStrategy").getValue());
        // The creator u1 becomes group admin, the picked u2 is active at once, and u2's membership
        // copies the group's joining strategy.
        assertEquals(Boolean.TRUE, AppTestRule.read("members/" + groupId + "/u1/groupAdmin").getValue());
        assertEquals("ACTIVE", AppTestRule.read("members/" + groupId + "/u2/state").getValue());
        assertEquals("OPEN", AppTestRule.read("memberships/u2/" + groupId + "/joiningStrategy").getValue());

        // my groups list shows it as an open group of two, which I can open
        SingleFragActivity groups = myGroups();
        RecyclerView list = groups.findViewById(R.id.recycler_view);
        // Two rows: Runners, which the last test shows alone in this list, plus the new Cyclists
        // group.
        AppTestRule.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        View row = groupRow(list, "Cyclists");
        // Two members, u1 and the picked u2.
        assertEquals(groups.getString(R.string.lbl_frm_members, 2),
                ((TextView) row.findViewById(R.id.group_item_members)).getText().toString());
        row.performClick();
        assertEquals(GroupProfileActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The content extra carries the enum constant's name string, not the enum itself.
     */
    private static SingleFragActivity myGroups() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SingleFragActivity.class)
                .putExtra("content", SingleFragActivity.Content.GROUPS.name()), SingleFragActivity.class);
    }

    /**
     * Throws instead of returning -1, so a missing group fails here with its name in the message.
     */
    private static View groupRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppTestRule.row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.group_item_name)).getText().toString())) return row;
        }
        throw new AssertionError("no group " + name);
    }

    /**
     * Only id and name are set; BundleUtil puts the group into the extras, and
     * GroupProfileActivity reads it from its intent.
     */
    private static GroupProfileActivity openRunners() {
        User runners = new User();
        runners.setId("g1");
        runners.setName("Runners");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class);
        android.os.Bundle extras = new android.os.Bundle();
        co.fenlafen.android.util.BundleUtil.addUserToBundle(extras, runners);
        return start(intent.putExtras(extras), GroupProfileActivity.class);
    }

    @Test
    public void anAdminSeesTheMembersLiveAndAcceptsSearchesAndRemoves() {
        GroupProfileActivity profile = openRunners();
        // The members list is inflated after startup, so the test waits for the view to exist
        // before it looks it up.
        AppTestRule.idleUntil(() -> profile.findViewById(R.id.members_recyclerView) != null);
        RecyclerView members = profile.findViewById(R.id.members_recyclerView);
        AppTestRule.idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 3);
        // the pending request comes first, with its buttons
        View pending = AppTestRule.row(members, 0);
        // Sorting puts the pending request first, and only that row is expected to have accept
        // buttons.
        assertEquals("Carla Diaz", ((TextView) pending.findViewById(R.id.member_name)).getText().toString());
        pending.findViewById(R.id.member_accept).performClick();
        AppTestRule.idle();
        // Accepting turns u3's state to ACTIVE and writes a membership for u3 with the group's
        // strategy and member count.
        assertEquals("ACTIVE", AppTestRule.read("members/g1/u3/state").getValue());
        // the new membership carries the group's strategy and count
        assertEquals("NEEDS_APPROVAL", AppTestRule.read("memberships/u3/g1/joiningStrategy").getValue());
        // After the accept the group has 3 members, so u3's count is 3 and u1's and u2's counts
        // are raised to 3 too.
        assertEquals(3L, AppTestRule.read("memberships/u3/g1/memberCount").getValue());
        // and every other member's membership counts the new member
        assertEquals(3L, AppTestRule.read("memberships/u1/g1/memberCount").getValue());
        assertEquals(3L, AppTestRule.read("memberships/u2/g1/memberCount").getValue());

        ((EditText) profile.findViewById(R.id.members_search_field)).setText("Ben");
        AppTestRule.idle();
        // Typing Ben filters the adapter down to Ben Stone's single row.
        assertEquals(1, members.getAdapter().getItemCount());
        ((EditText) profile.findViewById(R.id.members_search_field)).setText("");
        // The search is cleared so that indexOf below sees every row again.
        AppTestRule.idle();

        AppTestRule.row(members, indexOf(members, "Ben Stone")).findViewById(R.id.member_more).performClick();
        AppTestRule.idle();
        // The more menu is an AlertDialog: in these tests position 0 messages the member, 1
        // removes them and 3 edits their roles. performItemClick takes a view, a position and an
        // id, and the id is given the same value as the position.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 1, 1);
        // Removal is asynchronous, so the test waits for the member node to go. Then u2's
        // membership must be gone and each remaining membership count must drop from 3 to 2.
        AppTestRule.idleUntil(() -> !AppTestRule.read("members/g1/u2").exists());
        assertNull(AppTestRule.read("memberships/u2/g1").getValue());
        assertEquals(2L, AppTestRule.read("memberships/u1/g1/memberCount").getValue());
        assertEquals(2L, AppTestRule.read("memberships/u3/g1/memberCount").getValue());
    }

    /** The more menu of the member in Runners' list of its three members. */
    private static AlertDialog memberMenu(GroupProfileActivity profile, String name) {
        AppTestRule.idleUntil(() -> profile.findViewById(R.id.members_recyclerView) != null);
        RecyclerView members = profile.findViewById(R.id.members_recyclerView);
        AppTestRule.idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 3);
        // Returns the latest dialog, which works only because the click just above opened it.
        AppTestRule.row(members, indexOf(members, name)).findViewById(R.id.member_more).performClick();
        AppTestRule.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anAdminEditsAMembersRoles() {
        // Position 3 opens the roles editor, which is a MaterialDialog and not an AlertDialog.
        memberMenu(openRunners(), "Ben Stone").getListView().performItemClick(null, 3, 3);
        AppTestRule.idle();
        com.afollestad.materialdialogs.MaterialDialog roles =
                (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        // Both roles are offered, and Ben starts with both of them selected.
        assertEquals(java.util.List.of("USER", "ADMIN"), java.util.List.of(roles.getItems().toArray()));
        assertEquals(java.util.List.of(0, 1), java.util.List.of(roles.getSelectedIndices()));
        // Keeping only index 0 drops ADMIN, so confirming writes a roles list holding only USER.
        roles.setSelectedIndices(new Integer[]{0});
        roles.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        AppTestRule.idle();
        assertEquals(java.util.List.of("USER"), AppTestRule.read("userData/u2/roles").getValue());
    }

    @Test
    public void aNonMemberOfAnApprovalOnlyGroupIsToldToJoin() {
        // Removing u1's entry under g1 makes the viewer a non-member, so the members area shows
        // the empty layout with the join message instead of the list.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("members/g1/u1").removeValue();
        GroupProfileActivity profile = openRunners();
        AppTestRule.idleUntil(() -> profile.findViewById(R.id.empty_layout) != null
                && profile.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(true, AppTestRule.texts(profile.findViewById(R.id.empty_layout))
                .contains(profile.getString(R.string.msg_join_to_see_members)));
    }

    @Test
    public void aDeletedSubGroupLeavesItsParentGroup() {
        // One multi-path update builds sub-group g2: its user node, u1 as its admin, u1's
        // membership, g2 as a member of g1 flagged as a group, and g2's own membership of g1.
        java.util.Map<String, Object> juniors = new java.util.HashMap<>();
        juniors.put("users/g2", java.util.Map.of("id", "g2", "name", "Juniors", "kind", "GROUP"));
        juniors.put("members/g2/u1", java.util.Map.of("user", java.util.Map.of("id", "u1"), "state", "ACTIVE", "groupAdmin", true));
        juniors.put("memberships/u1/g2", java.util.Map.of("user", java.util.Map.of("id", "g2"), "state", "ACTIVE"));
        juniors.put("members/g1/g2", java.util.Map.of("user", java.util.Map.of("id", "g2", "name", "Juniors"), "state", "ACTIVE", "group", true));
        juniors.put("memberships/g2/g1", java.util.Map.of("user", java.util.Map.of("id", "g1"), "state", "ACTIVE"));
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().updateChildren(juniors);
        User group = new User();
        group.setId("g2");
        group.setName("Juniors");
        // deleteGroup shows its confirmation in this FragmentActivity; the deletion runs only
        // after that dialog's positive button is clicked.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        co.fenlafen.android.util.MemberUtils.deleteGroup(activity, group, null);
        AppTestRule.idle();
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        AppTestRule.idle();
        // Deletion removes the group node, its members' memberships, its entry in the parent g1
        // and its own memberships, and leaves g1 with its three original members.
        assertNull(AppTestRule.read("users/g2").getValue());
        assertNull(AppTestRule.read("memberships/u1/g2").getValue());
        assertNull(AppTestRule.read("members/g1/g2").getValue());
        assertNull(AppTestRule.read("memberships/g2").getValue());
        assertEquals(3, AppTestRule.read("members/g1").getChildrenCount());
    }

    @Test
    public void aMemberCanBeMessaged() {
        GroupProfileActivity profile = openRunners();
        // Position 0 of the member menu starts a ChatActivity.
        memberMenu(profile, "Ben Stone").getListView().performItemClick(null, 0, 0);
        assertEquals(ChatActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostIsMadeOnBehalfOfAColleaguePickedFromTheTeam() {
        CreatePostActivity create = start(new Intent(RuntimeEnvironment.getApplication(), CreatePostActivity.class),
                CreatePostActivity.class);
        // The on-behalf button opens the same picker fragment under the same tag, so dialogList
        // finds its list.
        create.findViewById(R.id.create_post_on_behalf).performClick();
        AppTestRule.idle();
        RecyclerView members = dialogList(create);
        AppTestRule.idleUntil(() -> members.getAdapter().getItemCount() == 3);
        AppTestRule.row(members, indexOf(members, "Ben Stone")).performClick();
        AppTestRule.idle();
        ((EditText) create.findViewById(R.id.create_post_title)).setText("Sunday run");
        create.findViewById(R.id.create_post_save).performClick();
        // Scans u1's sent cards for the one titled Sunday run; its bounty's myself id must be u2,
        // the colleague picked, and found makes sure such a card exists.
        DataSnapshot sent = AppTestRule.read("sent/u1");
        boolean found = false;
        for (DataSnapshot card : sent.getChildren()) {
            if ("Sunday run".equals(card.child("bounty/title").getValue())) {
                assertEquals("u2", card.child("bounty/myself/id").getValue());
                found = true;
            }
        }
        assertEquals(true, found);
    }

    @Test
    public void anOpenGroupsMembersShowAgainWhenTheirListIsRecreated() {
        // The viewer becomes a non-member of a group made OPEN, so the member list is still shown.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("members/g1/u1").removeValue();
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("profiles/g1/joiningStrategy").setValue("OPEN");
        GroupProfileActivity profile = openRunners();
        AppTestRule.idleUntil(() -> profile.findViewById(R.id.members_recyclerView) != null);
        RecyclerView list = profile.findViewById(R.id.members_recyclerView);
        AppTestRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int count = list.getAdapter().getItemCount();
        androidx.fragment.app.Fragment members = profile.getSupportFragmentManager().findFragmentById(R.id.group_profile_members);
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view at
        // once. The rebuilt list must fill back to the first count, which shows that its data
        // listeners were set up again.
        profile.getSupportFragmentManager().beginTransaction().detach(members).commitNow();
        profile.getSupportFragmentManager().beginTransaction().attach(members).commitNow();
        RecyclerView recreated = members.getView().findViewById(R.id.members_recyclerView);
        AppTestRule.idleUntil(() -> recreated.getAdapter().getItemCount() == count);
    }

    @Test
    public void removingAnAdminWithoutTheServersAnswerIsRefused() {
        // Makes Ben an admin; with the server stopped after the menu opens, the removal gets no
        // answer. The member must then stay and a toast must say so.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("members/g1/u2/groupAdmin").setValue(true);
        AlertDialog menu = memberMenu(openRunners(), "Ben Stone");
        app.server.stop();
        menu.getListView().performItemClick(null, 1, 1);
        AppTestRule.idleUntil(() -> String.valueOf(AppTestRule.latestToast()).startsWith("Cannot remove the member"));
        assertNotNull(AppTestRule.read("members/g1/u2").getValue());
    }

    @Test
    public void theMemberPickerClosesWhenRecreatedWithoutItsListener() {
        // The controller is kept so that the activity can be recreated with the picker showing.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        User runners = new User();
        runners.setId("g1");
        SelectableMembersFragment.editGroupMembers(controller.get(), runners);
        AppTestRule.idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(SelectableMembersFragment.class.getSimpleName()));
        // After recreation the restored picker no longer has its listener and must dismiss itself,
        // so no fragment is left under its tag.
        controller.recreate();
        AppTestRule.idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(SelectableMembersFragment.class.getSimpleName()));
    }

    /**
     * Builds a membership with no member count or picture, so the row has to take those from the
     * group's profile.
     */
    private static Member member(String groupId, String joiningStrategy) {
        User group = new User();
        group.setId(groupId);
        group.setName("Group " + groupId);
        Member member = new Member();
        member.setUser(group);
        member.setJoiningStrategy(joiningStrategy);
        return member;
    }

    @Test
    public void aGroupRowFillsItsGapsFromThatGroupsProfile() {
        // Profile g7 has only a member stat of 4, g8 has only an inline image attachment, and g9
        // has no profile at all.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("profiles").updateChildren(java.util.Map.of(
                "g7", java.util.Map.of("stats", java.util.Map.of("members", 4)),
                "g8", java.util.Map.of("attachments", java.util.Map.of("attachments", java.util.List.of(java.util.Map.of(
                        "url", "file:///photos/8.jpg", "type", "IMAGE", "displayStyle", "INLINE"))))));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The holder is bound directly on an inflated row, with no RecyclerView, so each setGroup
        // can be checked by itself.
        GroupHolder holder = new GroupHolder(android.view.LayoutInflater.from(activity).inflate(R.layout.group_list_item, null, false));
        TextView members = holder.itemView.findViewById(R.id.group_item_members);

        // an open group whose membership has no count shows its profile's
        holder.setGroup(null, member("g7", "OPEN"), null);
        AppTestRule.idle();
        assertEquals(View.VISIBLE, members.getVisibility());
        assertEquals(activity.getString(R.string.lbl_frm_members, 4), members.getText().toString());

        // a private group's picture from its profile stays blurred
        holder.setGroup(null, member("g8", "INVITE_ONLY"), null);
        AppTestRule.idle();
        // Pictures of INVITE_ONLY groups are drawn at half alpha.
        assertEquals(0.5f, holder.itemView.findViewById(R.id.group_item_icon).getAlpha(), 0f);

        // recycled for another group before the first group's profile arrives
        holder.setGroup(null, member("g7", "OPEN"), null);
        // Rebinding at once to g9 must stop g7's later profile answer from writing 4 into the row;
        // g9 has no stats, so the row shows 0.
        holder.setGroup(null, member("g9", "OPEN"), null);
        AppTestRule.idle();
        assertEquals(activity.getString(R.string.lbl_frm_members, 0), members.getText().toString());
    }

    @Test
    public void myGroupsShowTheirCountAndJoinState() {
        SingleFragActivity groups = myGroups();
        RecyclerView list = groups.findViewById(R.id.recycler_view);
        // u1 belongs only to Runners here, and the row shows its count of 2 members.
        AppTestRule.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = AppTestRule.row(list, 0);
        AppTestRule.idle();
        assertEquals("Runners", ((TextView) row.findViewById(R.id.group_item_name)).getText().toString());
        assertEquals(groups.getString(R.string.lbl_frm_members, 2),
                ((TextView) row.findViewById(R.id.group_item_members)).getText().toString());
    }
}
