/*
 * Binds one Member to a list row and routes its clicks to an OnMemberActionListener. Three flags
 * fixed at construction decide whether the row is clickable, whether the more button shows, and
 * whether pending members get accept and reject buttons. setMember applies these flags on each
 * bind, and setSelected toggles the picked state separately.
 */
package co.fenlafen.android.groups;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.util.ViewUtils;

/**
 * A member row: avatar, name and role or state; the more menu and the accept/reject buttons only
 * where the list allows them.
 */
public class MemberHolder extends RecyclerView.ViewHolder {
    /**
     * When true, the row itself ignores taps; the more and action buttons follow their own flags.
     */
    private final boolean isDisplayOnly;
    private final boolean showMoreMenu;
    private final boolean canShowActionBtns;
    private final ImageView avatar;
    private final TextView name;
    private final TextView role;
    private final View check;
    private final View more;
    private final View accept;
    private final View reject;

    MemberHolder(View itemView, boolean isDisplayOnly, boolean showMoreMenu, boolean canShowActionBtns) {
        super(itemView);
        this.isDisplayOnly = isDisplayOnly;
        this.showMoreMenu = showMoreMenu;
        this.canShowActionBtns = canShowActionBtns;
        avatar = itemView.findViewById(R.id.member_avatar);
        name = itemView.findViewById(R.id.member_name);
        role = itemView.findViewById(R.id.member_role);
        check = itemView.findViewById(R.id.member_check);
        more = itemView.findViewById(R.id.member_more);
        accept = itemView.findViewById(R.id.member_accept);
        reject = itemView.findViewById(R.id.member_reject);
    }

    void setMember(Member member, MembersRecyclerAdapter.OnMemberActionListener listener) {
        ViewUtils.populateUser(member.getUser(), name, avatar);
        // Pending wins over every role, so a pending admin still reads as pending; otherwise the
        // order is admin, then group, then plain member.
        boolean pending = member.getStateAsEnum() == Member.MemberState.PENDING;
        role.setText(pending ? R.string.lbl_pending : member.isGroupAdmin() ? R.string.lbl_group_admin
                : member.isGroup() ? R.string.lbl_group : R.string.lbl_group_member);
        // Each listener is set or cleared on every bind, so a recycled row never keeps a previous
        // member's callback.
        itemView.setOnClickListener(isDisplayOnly ? null : v -> listener.onMemberClicked(itemView, member));
        more.setVisibility(showMoreMenu ? View.VISIBLE : View.GONE);
        more.setOnClickListener(showMoreMenu ? v -> listener.onMoreMenuClicked(itemView, member) : null);
        // Both conditions are needed. For example, a pending member in a list without action
        // buttons shows none, and an accepted member never shows them.
        boolean actions = canShowActionBtns && pending;
        ViewUtils.setVisibility(actions ? View.VISIBLE : View.GONE, accept, reject);
        accept.setOnClickListener(actions ? v -> listener.onActionBtnClicked(MembersRecyclerAdapter.MemberAction.ACCEPT, member) : null);
        reject.setOnClickListener(actions ? v -> listener.onActionBtnClicked(MembersRecyclerAdapter.MemberAction.REJECT, member) : null);
    }

    /**
     * Shows whether the member is picked.
     */
    void setSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps the check's space, so the row doesn't shift when an
        // item is picked.
        check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        itemView.setActivated(selected);
    }
}
