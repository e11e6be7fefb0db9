/*
 * A RecyclerView adapter that shows members, narrows them by a case-insensitive name search and,
 * in multi-choice mode, tracks the selection as changes against an initial selection.
 * updateMembersList fills the full list and reapplies the stored filter, and applySearchFilter
 * rebuilds the displayed subset from it. Selection lives in three lists (initial, new, to remove),
 * all compared by user id, and getAllSelected merges them. In single-choice mode, row clicks are
 * handed to the listener set through setMemberActionListener.
 */
package co.fenlafen.android.groups;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MembersRecyclerAdapter
        extends RecyclerView.Adapter<MemberHolder> {

    /**
     * Every member given to updateMembersList; the search filter always starts from this list.
     */
    private final List<Member> mFullMembersList = new ArrayList<>();
    /**
     * The displayed subset; adapter positions index this list, not the full one.
     */
    private final List<Member> mFilteredList = new ArrayList<>();
    /**
     * Members selected when the picker opened; clicks never change this list, they only add
     * entries to membersToRemove.
     */
    private final List<Member> initialSelection = new ArrayList<>();
    /**
     * Members selected during this session that were not in the initial selection.
     */
    private final List<Member> newMembers = new ArrayList<>();
    /**
     * Initial members the user has unselected.
     */
    private final List<Member> membersToRemove = new ArrayList<>();
    private final boolean mIsMultiChoice;
    private final boolean mIsDisplayOnly;
    private final boolean mShowMoreMenu;
    private final boolean mCanShowActionBtns;

    /**
     * applySearchFilter does not store its term here, so updateMembersList reapplies whatever
     * setSearchFilter last set, which is empty by default.
     */
    private String searchFilter = "";
    private OnMemberActionListener memberActionListener;

    MembersRecyclerAdapter(boolean isMultiChoice) {
        this(isMultiChoice, false, false, false);
    }

    MembersRecyclerAdapter(boolean isMultiChoice, boolean isDisplayOnly,
                           boolean showMoreMenu, boolean canShowActionBtns) {
        mIsMultiChoice = isMultiChoice;
        mIsDisplayOnly = isDisplayOnly;
        mShowMoreMenu = showMoreMenu;
        mCanShowActionBtns = canShowActionBtns;
    }

    @Override
    @NonNull
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_list_item, parent, false);
        return new MemberHolder(view, mIsDisplayOnly, mShowMoreMenu, mCanShowActionBtns);
    }

    /**
     * Matches by user id rather than object equality, so a Member rebuilt from fresh data still
     * counts as the same entry.
     */
    private boolean contains(List<Member> list, Member member) {
        for (Member element : list) {
            if (StringUtils.equals(member.getUser().getId(), element.getUser().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with a matching user id.
     */
    private void remove(List<Member> list, Member member) {
        for (int idx = 0; idx < list.size(); idx += 1) {
            if (StringUtils.equals(member.getUser().getId(), list.get(idx).getUser().getId())) {
                list.remove(idx);
                return;
            }
        }
    }

    /**
     * An empty or null term shows every member; otherwise a member is kept when its user name
     * contains the term ignoring case, so "ann" keeps "Joanna". Members with no user or an empty
     * name are dropped.
     */
    void applySearchFilter(String searchTerm) {
        mFilteredList.clear();

        if (TextUtils.isEmpty(searchTerm)) {
            mFilteredList.addAll(mFullMembersList);
        } else {
            for (Member member : mFullMembersList) {
                if (member != null && member.getUser() != null
                        && !TextUtils.isEmpty(member.getUser().getName())
                        && StringUtils.containsIgnoreCase(member.getUser().getName(), searchTerm)) {
                    mFilteredList.add(member);
                }
            }
        }

        // The whole list is refreshed, because the filtered list is rebuilt rather than edited.
        notifyDataSetChanged();
        Timber.d("updateTeamMembers [%d]", mFilteredList.size());
    }

    /**
     * New selections come first, then initial members not marked for removal: with initial {A, B},
     * removed {B} and new {C}, the result is [C, A].
     */
    List<Member> getAllSelected() {
        final List<Member> allSelected = new ArrayList<>(newMembers);
        for (Member member : initialSelection) {
            if (!contains(membersToRemove, member)) {
                allSelected.add(member);
            }
        }

        Timber.d("Final selection: %s\n", allSelected.size());
        for (Member m : allSelected) {
            Timber.d("--ID %s name %s", m.getUser().getId(), m.getUser().getName());
        }

        return allSelected;
    }

    /**
     * Returns the adapter's own list, so a caller that changes it changes the selection state.
     */
    public List<Member> getInitialSelection() {
        return initialSelection;
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Returns the live list that the fragment converts into the removals it reports.
     */
    public List<Member> getMembersToRemove() {
        return membersToRemove;
    }

    public List<Member> getNewMembers() {
        return newMembers;
    }

    @Override
    public void onBindViewHolder(@NonNull final MemberHolder viewHolder, int position) {
        // Positions index the filtered list, which applySearchFilter keeps in step with
        // getItemCount.
        final Member member = mFilteredList.get(position);
        // A new listener is built on each bind, so it captures the holder that currently shows
        // this member.
        viewHolder.setMember(member, new OnMemberActionListener() {
            @Override
            public void onActionBtnClicked(MemberAction action, Member member) {
                memberActionListener.onActionBtnClicked(action, member);
            }

            @Override
            public void onMemberClicked(View view, Member clickedMember) {
                // A click toggles one of four states: a new selection is dropped, a kept initial
                // member is marked for removal, a marked member is restored, and anyone else
                // becomes a new selection. Clicking initial member A twice first marks and then
                // unmarks it, leaving no net change.
                if (mIsMultiChoice) {
                    final boolean unselect;
                    final boolean isNewSelection = contains(newMembers, clickedMember);
                    final boolean isInitialSelection = contains(initialSelection,
                            clickedMember);
                    final boolean isMarkedForRemoval =
                            contains(membersToRemove, clickedMember);

                    if ((isNewSelection || (isInitialSelection && !isMarkedForRemoval))) {
                        unselect = true;
                        if (isNewSelection) {
                            remove(newMembers, clickedMember);
                            Timber.d("unselected new -> new selections size: %d", newMembers.size());
                        } else {
                            membersToRemove.add(clickedMember);
                            Timber.d("unselected initial -> membersToRemove size: %d",
                                    membersToRemove.size());
                        }
                    } else {
                        unselect = false;
                        if (isMarkedForRemoval) {
                            remove(membersToRemove, clickedMember);
                            Timber.d("reselected initial -> membersToRemove size: %d",
                                    membersToRemove.size());
                        } else {
                            newMembers.add(clickedMember);
                            Timber.d("selected new -> new selections %d", newMembers.size());
                        }

                    }
                    viewHolder.setSelected(!unselect);
                } else {
                    memberActionListener.onMemberClicked(view, clickedMember);
                }
            }

            @Override
            public void onMoreMenuClicked(View view, Member member) {
                memberActionListener.onMoreMenuClicked(view, member);
            }
        });

        // Selected state is recomputed on each bind, because recycled holders may still show the
        // state of another member.
        if (mIsMultiChoice) {
            final boolean isNewSelection = contains(newMembers, member);
            final boolean isInitialSelection = contains(initialSelection, member);
            final boolean isMarkedForRemoval = contains(membersToRemove, member);
            viewHolder.setSelected(isNewSelection || (isInitialSelection && !isMarkedForRemoval));
        }
    }

    /**
     * A null list clears the initial selection; pending additions and removals are left as they
     * are.
     */
    void setInitialSelection(List<Member> members) {
        initialSelection.clear();

        if (members != null) {
            initialSelection.addAll(members);

            Timber.d("Initial selection:\n");
            for (Member m : members) {
                Timber.d("--ID %s name %s", m.getUser().getId(), m.getUser().getName());
            }
        }
        notifyDataSetChanged();
    }

    public void setMemberActionListener(OnMemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    /**
     * A null list empties the adapter; the result still passes through the stored search filter.
     */
    void updateMembersList(@Nullable List<Member> members) {
        mFullMembersList.clear();
        if (members != null) {
            mFullMembersList.addAll(members);
        }
        applySearchFilter(searchFilter);
    }

    public enum MemberAction {
        ACCEPT,
        REJECT
    }

    public interface OnMemberActionListener {
        void onActionBtnClicked(MemberAction action, Member member);

        void onMemberClicked(View view, Member clickedMember);

        void onMoreMenuClicked(View view, Member member);
    }

}
