/*
 * A dialog that lists members read from the group service's employees reference and lets the user
 * pick either several, to add to or remove from a group, or a single one when the host activity
 * implements GenericItemSelectionListener. onCreateDialog builds the views and registers a query
 * that fills the adapter and, when a group argument is given, a second query whose active members
 * become the initial selection; onDestroy removes both listeners. Confirming dismisses the dialog
 * and passes the adapter's removals and additions, converted to users, to the
 * SelectActionListener. editGroupMembers wires that callback to the group service and shows a
 * toast that sums up the change.
 */
package co.fenlafen.android.groups;

import android.widget.Toast;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.GenericItemSelectionListener;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.MemberUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SelectableMembersFragment
        extends BaseDialogFragment {

    private MembersRecyclerAdapter mAdapter;
    /**
     * Stays null when no group was passed in, since the members query is only created for a group.
     */
    private Query mCurrentGroupRef;
    private SelectActionListener mListener;
    private ProgressBar mProgressBar;
    private Query mSameTeamGroupRef;
    /**
     * Set in onAttach only when the host implements the interface; its presence switches the
     * dialog into single-choice mode.
     */
    @Nullable
    private GenericItemSelectionListener mSingleChoiceListener;
    /**
     * Set in onCreateDialog; the settings subscriber uses it both as the view to restyle and as a
     * sign that the views exist.
     */
    private View mTitleSeparator;
    /**
     * Turns the group's current members into the adapter's initial selection; errors are ignored,
     * so the selection stays as it was.
     */
    private final ValueEventListener mCurrentGroupValueListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // ignore
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            updateInitialSelection(dataSnapshot);
        }
    };
    /**
     * Fills the adapter with the selectable members; on error it passes null, so the progress bar
     * still hides.
     */
    private final ValueEventListener mSameTeamGroupValueListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            updateTeamMembers(null);
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            updateTeamMembers(dataSnapshot);
        }
    };

    /**
     * Shows nothing when the activity is null. The callback updates the group only when something
     * changed, then picks a toast: both kinds of change give a generic message, one added or one
     * removed names that user, and otherwise a plural count is shown, so 0 added and 3 removed
     * gives the removed-members plural with 3.
     */
    public static void editGroupMembers(@Nullable final FragmentActivity ctx, final User group) {
        if (ctx == null) {
            return;
        }

        newInstance(group, new SelectActionListener() {
            @Override
            public void onMembersSelected(@NonNull List<User> membersToRemove,
                                          @NonNull List<User> newMembers) {
                if (!membersToRemove.isEmpty() || !newMembers.isEmpty()) {
                    Services.get().getGroupService()
                            .updateMembers(group, membersToRemove, newMembers);

                    Toast toast;
                    final int addedNo = newMembers.size();
                    final int removedNo = membersToRemove.size();
                    if (addedNo != 0 && removedNo != 0) {
                        // show a generic toast
                        toast = Salute.info(ctx, R.string.group_members_updated, Toast.LENGTH_SHORT);
                    } else {
                        String notification;
                        if (addedNo == 1) {
                            // user added
                            notification = ctx.getString(R.string.frm_added_to_group,
                                    newMembers.get(0).getName());
                        } else if (removedNo == 1) {
                            // user removed
                            notification = ctx.getString(R.string.frm_removed_from_group,
                                    membersToRemove.get(0).getName());
                        } else if (addedNo != 0) {
                            // a no. of users added
                            notification = ctx.getResources().getQuantityString(
                                    R.plurals.members_added_to_group, addedNo, addedNo);
                        } else {
                            // a no. of users removed
                            notification = ctx.getResources().getQuantityString(
                                    R.plurals.members_removed_from_group, removedNo, removedNo);
                        }

                        toast = Salute.info(ctx, notification, Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            }
        }).show(ctx.getSupportFragmentManager(), SelectableMembersFragment.class.getSimpleName());
    }

    public static SelectableMembersFragment newInstance() {
        return newInstance(null);
    }

    public static SelectableMembersFragment newInstance(SelectActionListener listener) {
        return newInstance(null, listener);
    }

    /**
     * The listener is held by the instance rather than put in the arguments, so it is lost when
     * the fragment is recreated.
     */
    public static SelectableMembersFragment newInstance(User group, SelectActionListener listener) {
        final SelectableMembersFragment fragment = new SelectableMembersFragment();

        final Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, group);
        fragment.setArguments(args);

        fragment.setListener(listener);

        return fragment;
    }

    /**
     * Only active members count; an empty result leaves the previous initial selection in place
     * instead of clearing it.
     */
    private void updateInitialSelection(@Nullable DataSnapshot dataSnapshot) {
        final List<Member> initialSelection = MemberUtils.getMembersList(dataSnapshot,
                true, Member.MemberState.ACTIVE);
        if (initialSelection.isEmpty()) {
            Timber.d("updateInitialSelection [no members selected]");
        } else {
            Timber.d("updateInitialSelection [%d]", initialSelection.size());
            mAdapter.setInitialSelection(initialSelection);
        }
    }

    private void updateTeamMembers(@Nullable DataSnapshot dataSnapshot) {
        // The first result, or an error, ends the loading state.
        mProgressBar.setVisibility(View.GONE);

        final List<Member> members = MemberUtils.getMembersList(dataSnapshot,
                true, Member.MemberState.ACTIVE);

        mAdapter.updateMembersList(members);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        // The dialog's views come from onCreateDialog, so getView() stays null; the separator
        // tells whether they exist.
        if (mTitleSeparator == null) {
            return;
        }

        // The title separator is restyled only for company or system settings changes; other
        // reasons are ignored.
        AppUtil.executeIfMemberOf(() ->
                        IconsUtils.applyCustomLookAndFeel(getActivity(), mTitleSeparator),
                event.getReason(),
                SettingsChangeEvent.Reason.COMPANY_SETTINGS, SettingsChangeEvent.Reason.SYSTEM_SETTINGS
        );
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof GenericItemSelectionListener) {
            mSingleChoiceListener = (GenericItemSelectionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is not in the arguments, so a picker restored after recreation could not
        // hand on its selection: it closes, and the user opens it again.
        if (savedInstanceState != null && mListener == null && mSingleChoiceListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);

        @SuppressLint("InflateParams") final View rootView = View.inflate(getContext(),
                R.layout.fragment_members, null);

        mProgressBar = rootView.findViewById(R.id.members_progress_bar);

        dialog.setContentView(rootView);

        // hide the search field
        rootView.findViewById(R.id.members_search_field).setVisibility(View.GONE);

        // modify title
        final View dialogTitleContainer = rootView.findViewById(R.id.members_dialog_title);
        dialogTitleContainer.setVisibility(View.VISIBLE);
        mTitleSeparator = dialogTitleContainer.findViewById(R.id.members_title_separator);
        IconsUtils.applyCustomLookAndFeel(getActivity(), mTitleSeparator);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Multi-choice is used whenever the host gave no single-choice listener, and that choice
        // sets the title, the button and how clicks behave.
        final boolean isMultiChoice = mSingleChoiceListener == null;

        final TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(isMultiChoice ? R.string.lbl_select_group_members : R.string.lbl_on_behalf_of);

        // search
        toolbar.inflateMenu(R.menu.menu_search);

        final SearchManager searchManager =
                (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchMenuItem = toolbar.getMenu().findItem(R.id.search);
        searchMenuItem.setIcon(
                new IconicsDrawable(getContext())
                        .icon(GoogleMaterial.Icon.gmd_search)
                        .sizePx(getResources().getDimensionPixelSize(R.dimen.menu_icon_size))
        );

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // The list is filtered on every keystroke, so submitting only has to hide the
                // keyboard.
                mAdapter.applySearchFilter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }
        });

        final View selectContainer = rootView.findViewById(R.id.members_select_container);
        selectContainer.setVisibility(View.VISIBLE);

        final User group = BundleUtil.getUserFromBundle(getArguments());
        // Registered on each onCreateDialog and removed in onDestroy; its results arrive through
        // mSameTeamGroupValueListener.
        mSameTeamGroupRef = Services.get().getGroupService().getMyEmployeesRef().orderByPriority();
        mSameTeamGroupRef.addValueEventListener(mSameTeamGroupValueListener);

        final TextView selectBtn = selectContainer.findViewById(R.id.members_select_btn);

        // With a group, the button keeps its layout text; without one, multi-choice turns it into
        // create, and single choice hides it because tapping a row already picks a member.
        if (group != null) {
            mCurrentGroupRef = Services.get().getGroupService().getGroupMembersRef(group).orderByPriority();
            mCurrentGroupRef.addValueEventListener(mCurrentGroupValueListener);
        } else {
            if (isMultiChoice) {
                selectBtn.setText(R.string.lbl_create);
            } else {
                selectBtn.setVisibility(View.GONE);
            }
        }

        mAdapter = new MembersRecyclerAdapter(isMultiChoice);

        if (!isMultiChoice) {
            // Only single-choice mode needs a listener: a tap reports that member's user and
            // closes the dialog, while multi-choice clicks are handled inside the adapter.
            mAdapter.setMemberActionListener(
                    new MembersRecyclerAdapter.OnMemberActionListener() {
                        @Override
                        public void onActionBtnClicked(MembersRecyclerAdapter.MemberAction action, Member member) {
                            // ignore
                        }

                        @Override
                        public void onMemberClicked(View view, Member member) {
                            mSingleChoiceListener.onGenericItemSelected(member.getUser());
                            dismiss();
                        }

                        @Override
                        public void onMoreMenuClicked(View view, Member member) {
                            // ignore
                        }
                    });
        }

        final RecyclerView recycler = rootView.findViewById(R.id.members_recyclerView);
        recycler.setAdapter(mAdapter);
        recycler.addItemDecoration(new LineSeparatorDecorator(getContext()));

        // cancel
        selectContainer.findViewById(R.id.members_cancel_btn).setOnClickListener((view) -> dismiss());

        // create/select
        selectBtn.setOnClickListener((view) -> {
            // The merged selection includes kept initial members, so an empty result blocks
            // confirming, even when it comes from unselecting every initial member.
            final List<Member> selectedMembers = mAdapter.getAllSelected();

            if (selectedMembers.isEmpty()) {
                Salute.info(getActivity(), isMultiChoice
                        ? R.string.lbl_select_group_members
                        : R.string.please_select)
                        .show();
            } else {
                // The dialog closes before the callback runs; without a listener, confirming only
                // closes it.
                dismiss();
                if (mListener != null) {
                    mListener.onMembersSelected(
                            MemberUtils.members2users(mAdapter.getMembersToRemove()),
                            MemberUtils.members2users(mAdapter.getNewMembers()));
                }
            }
        });

        // The sticky settings event is delivered as soon as the subscription is made, and by this
        // point mTitleSeparator exists, so the current look is applied at once.
        AppUtil.subscribeToEventBus(this);

        return dialog;
    }

    /**
     * The team query is registered in onCreateDialog, which a picker closed as it is restored never
     * reaches. The group query exists only when a group was given.
     */
    @Override
    public void onDestroy() {
        if (mSameTeamGroupRef != null) {
            mSameTeamGroupRef.removeEventListener(mSameTeamGroupValueListener);
        }
        if (mCurrentGroupRef != null) {
            mCurrentGroupRef.removeEventListener(mCurrentGroupValueListener);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        ViewUtils.setDialogSize(this, 0.95, 0.95);
    }

    public void setListener(SelectActionListener listener) {
        mListener = listener;
    }

    /**
     * Receives users rather than members: first those unselected from the initial selection, then
     * those newly selected.
     */
    public interface SelectActionListener {
        void onMembersSelected(@NonNull List<User> membersToRemove,
                               @NonNull List<User> newMembers);
    }
}
