/*
 * Shows the members of one group in a searchable list. newInstance packs the group, a background
 * flag, the joining strategy ordinal and the member and admin flags into the arguments.
 * onCreateView and onViewCreated read these back, build the adapter with its action callbacks and
 * call setupContentSource. When the viewer is a member or the group is OPEN, a Firebase listener
 * feeds each update to refreshAdapterContent, which puts pending members first and hands the list
 * to the adapter; otherwise the list is filled with an empty result. handleJoiningStrategy can
 * arrive before or after the view exists, and mContentLoaded together with onDestroyView keep one
 * listener per view.
 */
package co.fenlafen.android.groups;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.profile.GroupProfileActivity;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.GroupService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.MemberUtils;
import co.fenlafen.android.util.UserUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.List;

public class MembersFragment extends Fragment {

	/**
	 * Set only when the host context implements the interface; it receives the item count after
	 * each refresh.
	 */
	public RecyclerFragment.OnRecyclerFragmentActionListener mListener;
	private RecyclerView groupsRecyclerView;
	private ProgressBar progressBar;
	private MembersRecyclerAdapter mAdapter;
	private EmptyLayout emptyLayout;
	private Group.JoiningStrategy mJoiningStrategy;
	private boolean isGroupMember;
	private boolean isGroupAdmin;
	private User mGroup;
	private DatabaseReference mGroupMembersRef;
	private EditText searchField;
	/**
	 * Stops setupContentSource from adding a second listener; cleared in onDestroyView.
	 */
	private boolean mContentLoaded;

	/**
	 * A cancelled read is handled as a null snapshot, so the progress bar still hides and the
	 * empty layout can show.
	 */
	private final ValueEventListener mGroupMembersValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
			MembersFragment.this.refreshAdapterContent(dataSnapshot);
		}

		@Override
		public void onCancelled(@NonNull DatabaseError error) {
			MembersFragment.this.refreshAdapterContent(null);
		}
	};

	/**
	 * Only afterTextChanged filters; the adapter exists before the watcher is added in
	 * onViewCreated.
	 */
	private final TextWatcher textChangeListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			mAdapter.applySearchFilter(s.toString());
		}
	};

	/**
	 * Boolean slots 0, 1 and 2 hold the background flag, membership and admin role; the int slot
	 * holds the strategy ordinal, and a null strategy is stored as UNKNOWN.
	 */
	public static MembersFragment newInstance(@NonNull User group, boolean useTransparentBkgnd, @Nullable Group.JoiningStrategy joiningStrategy, boolean isMember, boolean isAdmin) {
		MembersFragment fragment = new MembersFragment();
		Bundle args = new Bundle();
		BundleUtil.addUserToBundle(args, group);
		BundleUtil.putExtraBoolean(args, 0, useTransparentBkgnd);
		BundleUtil.putExtraInt(args, joiningStrategy == null ? Group.JoiningStrategy.UNKNOWN.ordinal() : joiningStrategy.ordinal());
		BundleUtil.putExtraBoolean(args, 1, isMember);
		BundleUtil.putExtraBoolean(args, 2, isAdmin);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds the list from the snapshot (null on cancel or when nothing is loaded), sorts it and
	 * refreshes every dependent view.
	 */
	private void refreshAdapterContent(@Nullable DataSnapshot snapshot) {
		List<Member> members = MemberUtils.getMembersList(snapshot, isGroupAdmin);
		// Pending members come before all others, and ties compare equal; Collections.sort is
		// stable, so [A active, B pending, C active, D pending] becomes [B, D, A, C].
		Collections.sort(members, (first, second) ->
				// pending members should be at the top
				first.getStateAsEnum() == Member.MemberState.PENDING ?
						(second.getStateAsEnum() == Member.MemberState.PENDING ? 0 : -1)
						: second.getStateAsEnum() == Member.MemberState.PENDING ?
						1 : 0);
		mAdapter.updateMembersList(members);

		// The empty layout is filled only while the fragment has a context.
		if (members.isEmpty() && getContext() != null) {
			emptyLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
			emptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), -1,
					UserUtil.getEmptyContentResId(isGroupMember, mJoiningStrategy, R.string.lbl_no_data),
					false);
		}

		if (mListener != null)
			mListener.onDataChanged(0, members.size());

		// Hidden on every refresh, including the empty fallback.
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Starts the Firebase listener when allowed, or else shows the empty state right away.
	 */
	private void setupContentSource() {
		if (mContentLoaded)
			return;

		// A non-member of a group that is not OPEN leaves mContentLoaded false, so a later
		// handleJoiningStrategy with OPEN can still start the listener.
		if (isGroupMember || mJoiningStrategy == Group.JoiningStrategy.OPEN) {
			mContentLoaded = true;

			// Listen to the group members in firebase
			if (mGroup != null && mGroup.getId() != null) {
				mGroupMembersRef = Services.get().getGroupService().getGroupMembersRef(mGroup);
				mGroupMembersRef.addValueEventListener(mGroupMembersValueListener);
			}

			// No reference, such as a group without an id, falls through to the empty result even
			// though mContentLoaded is now true.
			if (mGroupMembersRef != null) {
				progressBar.setVisibility(View.VISIBLE);
				return;
			}
		}

		refreshAdapterContent(null);
	}

	/**
	 * Stores the strategy; before onViewCreated the adapter is null, and onViewCreated then uses
	 * this value in place of the argument ordinal.
	 */
	public void handleJoiningStrategy(@NonNull Group.JoiningStrategy joiningStrategy) {
		mJoiningStrategy = joiningStrategy;

		if (mAdapter != null)
			setupContentSource();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (context instanceof RecyclerFragment.OnRecyclerFragmentActionListener)
			mListener = (RecyclerFragment.OnRecyclerFragmentActionListener) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout =  inflater.inflate(R.layout.fragment_members, container, false);
		groupsRecyclerView = layout.findViewById(R.id.members_recyclerView);
		progressBar = layout.findViewById(R.id.members_progress_bar);
		emptyLayout = layout.findViewById(R.id.empty_layout);
		searchField = layout.findViewById(R.id.members_search_field);

		// Read here so that isGroupAdmin is set before onViewCreated builds the adapter with it.
		isGroupMember = BundleUtil.getExtraBoolean(getArguments(), 1);
		isGroupAdmin = BundleUtil.getExtraBoolean(getArguments(), 2);

		// The one-argument read of the background flag decides whether page margins become
		// padding; there is no bottom padding.
		if (BundleUtil.getExtraBoolean(getArguments())) {
			// apply page margins as padding
			int padding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
			layout.setPadding(padding, getResources().getDimensionPixelSize(R.dimen.page_vertical_margins),
					padding, 0);
		}

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The callbacks touch views of this layout, so the listener is dropped together with the
		// view, and a new view loads the members again.
		if (mGroupMembersRef != null)
			mGroupMembersRef.removeEventListener(mGroupMembersValueListener);
		mContentLoaded = false;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mGroup = BundleUtil.getUserFromBundle(getArguments());
		// Decodes the ordinal written by newInstance, unless handleJoiningStrategy already gave a
		// newer strategy; a value outside the enum range throws.
		if (mJoiningStrategy == null)
			mJoiningStrategy = Group.JoiningStrategy.values()[BundleUtil.getExtraInt(getArguments())];

		mAdapter = new MembersRecyclerAdapter(false, false,
				true, isGroupAdmin);
		mAdapter.setMemberActionListener(new MembersRecyclerAdapter.OnMemberActionListener() {
			@Override
			public void onActionBtnClicked(@NonNull MembersRecyclerAdapter.MemberAction action, Member member) {
				// These calls only ask the service; the displayed list is not changed here.
				switch (action) {
					case ACCEPT:
						Services.get().getGroupService()
								.acceptMember(mGroup, member.getUser());
						break;

					case REJECT:
						Services.get().getGroupService().rejectMember(mGroup, member.getUser());
						break;
				}
			}

			@Override
			public void onMemberClicked(View itemView, Member member) {
				BaseActivity activity = (BaseActivity) getActivity();
				if (activity != null) {
					if (member.isGroup())
						GroupProfileActivity.openGroupProfile(activity, member.getUser());
					else
						BaseProfileActivity.navigate(activity, itemView, member.getUser());
				}
			}

			@Override
			public void onMoreMenuClicked(View itemView, Member member) {

				// For a member that is itself a group, the viewer's membership in that group is
				// fetched first, so the menu matches the viewer's rights there.
				if (member.isGroup()) {
					User group = member.getUser();
					Services.get().getGroupService()
							.getMyGroupMembership(group, (response) -> {
								// Admin rights count only with active membership: a response
								// without data gives false for both.
								boolean isGroupMember = response.hasData() && response.getData().getStateAsEnum() == Member.MemberState.ACTIVE;
								boolean isGroupAdmin = isGroupMember && response.getData().isGroupAdmin();

								MoreMenuGroupDialogFragment.newInstance(mJoiningStrategy, isGroupMember, isGroupAdmin, (option, data) -> {
									switch (option) {
										case EDIT:
											CreateGroupActivity.editGroup(getActivity(), group);
											break;
										case ADD_MEMBER:
											SelectableMembersFragment.editGroupMembers(getActivity(), group);
											break;
										case DELETE:
											MemberUtils.deleteGroup(getActivity(), group, null);
											break;
									}
								}).show(getActivity(), MoreMenuGroupDialogFragment.class.getSimpleName());
							});
				}
				else {
					// For a person, the menu gets this group and the viewer's admin flag.
					MoreMenuMembersDialogFragment.newInstance(mGroup, isGroupAdmin, member, (action, data) -> {
						switch (action) {
							case REMOVE:
								// Goes through the permission check when the member is an admin.
								removeMember(member, true);
								break;
							case MAKE_GROUP_ADMIN:
								Services.get().getGroupService().makeMemberAdmin(mGroup, member, true);
								break;
							case REMOVE_GROUP_ADMIN:
								Services.get().getGroupService().makeMemberAdmin(mGroup, member, false);
								break;
							case MESSAGE:
								if (getActivity() instanceof BaseActivity)
									ChatActivity.navigateToPrivateChat((BaseActivity) getActivity(), itemView, member.getUser(), null);
								break;
							case ROLES:
								MemberUtils.editRoles(getContext(), member);
								break;
						}
					}).show(getActivity(), MoreMenuMembersDialogFragment.class.getSimpleName());
				}
			}
		});
		groupsRecyclerView.setAdapter(mAdapter);
		groupsRecyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));

		searchField.addTextChangedListener(textChangeListener);

		setupContentSource();
	}

	/**
	 * For an admin member with checkPermission true, it asks the server first; if allowed, it
	 * calls itself with false to skip a second check, and otherwise it warns with the server's
	 * reason or the error message.
	 */
	public void removeMember(Member member, boolean checkPermission) {
		if (checkPermission && member.isGroupAdmin()) {
			// Check if removed group admin is allowed
			Services.get().getGroupService().getPermissionToDeleteGroupMember(mGroup, member, (restResult) -> {
				if (restResult.hasData()
						&& restResult.getData().isAllowed())
					removeMember(member, false);
				else
					Salute.warn(getContext(), getString(R.string.cannot_remove_member, restResult.hasData()
							? restResult.getData().getReason() : restResult.getErrorMessage()), Toast.LENGTH_LONG).show();
			});
		}
		else {
			// The confirmation toast is shown right after the request is made, without waiting for
			// its result.
			Services.get().getGroupService().removeMember(mGroup, member.getUser());
			Salute.info(getContext(), getString(R.string.frm_removed_from_group, member.getUser().getName()), Toast.LENGTH_SHORT).show();
		}
	}
}
