/*
 * Extends the user profile screen for a group. After the base screen is drawn, it asks the group
 * service for my membership and places a members list set up by that membership. Once the group's
 * profile loads, it passes the group's joining strategy to that list. onDataChanged, the list's
 * callback, keeps the member count in the title and the empty layout in step with the list.
 */
package co.fenlafen.android.profile;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.groups.MembersFragment;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.viewmodel.UserProfileModel;

/**
 * A group's profile: its members, for what my membership allows.
 */
public class GroupProfileActivity extends BaseProfileActivity implements RecyclerFragment.OnRecyclerFragmentActionListener {
    private static final String MEMBERS = "members";

    public static void openGroupProfile(BaseActivity source, User group) {
        source.startActivity(intent(source, GroupProfileActivity.class, group));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_profile;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User group = getProfileUser();
        // On recreation the fragment manager restores the members fragment, so it is not created
        // again. With no group, nothing is requested.
        if (savedInstanceState != null || group == null) return;
        Services.get().getGroupService().getMyGroupMembership(group, result -> {
            Member me = result.getData();
            // Only an ACTIVE membership counts, so no record or any other state gives a non-member
            // list. Admin rights need a record that is marked as group admin.
            boolean isMember = me != null && me.getStateAsEnum() == Member.MemberState.ACTIVE;
            MembersFragment members = MembersFragment.newInstance(group, false, null, isMember,
                    me != null && me.isGroupAdmin());
            // commitNow attaches the fragment at once, so it exists before the profile observer
            // below can call handleJoiningStrategy on it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.group_profile_members, members, MEMBERS).commitNow();
            UserProfileModel profile = new ViewModelProvider(this).get(UserProfileModel.class);
            profile.setUserId(group.getId());
            profile.userProfileLiveData.observe(this, p -> {
                if (p != null) members.handleJoiningStrategy(p.getJoiningStrategyAsEnum());
            });
        });
    }

    @Override
    public void onEmptyButtonClicked(int listId) {
    }

    @Override
    public void onDataChanged(int listId, int count) {
        setScreenTitle(getString(R.string.frm_group_members, getProfileUser().getName(), count));
        // the members' empty layout (why the list is empty) shows while there is no member
        findViewById(R.id.empty_layout).setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }
}
