/*
 * Shows my memberships as a live list. The adapter is bound to the group service's memberships
 * reference and tied to the view's lifecycle, while BaseHomeFragment handles progress and the
 * empty state. Each row is a GroupHolder filled from one Member. A tap opens the profile of that
 * membership's user through GroupProfileActivity.
 */
package co.fenlafen.android.groups;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.home.BaseHomeFragment;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.profile.GroupProfileActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;

/**
 * My groups (memberships/{uid}), live; a row opens the group's profile.
 */
public class GroupsFragment extends BaseHomeFragment<GroupsFragment.GroupsAdapter> {

    @Override
    protected GroupsAdapter createAdapter() {
        // Called from BaseHomeFragment.onViewCreated, after the view exists, which the adapter's
        // lifecycle owner needs.
        return new GroupsAdapter(this);
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.lbl_no_data, -1, false);
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new LineSeparatorDecorator(requireContext()));
    }

    static class GroupsAdapter extends BaseRecyclerAdapter<Member, GroupHolder> {
        private final Fragment fragment;

        GroupsAdapter(Fragment fragment) {
            // getViewLifecycleOwner throws while the fragment has no view, so this constructor
            // must only run between onCreateView and onDestroyView.
            super(Member.class, GroupHolder.class, Services.get().getGroupService().getMyMembershipsRef(),
                    fragment.getViewLifecycleOwner());
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false));
        }

        @Override
        protected void populateViewHolder(GroupHolder holder, Member membership, int position) {
            // The host activity is cast to BaseActivity, so it must be one; the click uses the
            // membership captured for this bind.
            holder.setGroup(fragment, membership, v ->
                    GroupProfileActivity.openGroupProfile((BaseActivity) fragment.requireActivity(), membership.getUser()));
        }
    }
}
