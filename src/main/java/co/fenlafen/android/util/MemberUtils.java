package co.fenlafen.android.util;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Member helpers.
 */
public class MemberUtils {
    public static List<Member> getMembersList(@Nullable DataSnapshot snapshot, boolean includePending) {
        List<Member> members = new ArrayList<>();
        if (snapshot == null) return members;
        for (DataSnapshot child : snapshot.getChildren()) {
            Member member = DataUtils.getValue(child, Member.class);
            if (member != null && member.getUser() != null
                    && (includePending || member.getStateAsEnum() != Member.MemberState.PENDING)) {
                members.add(member);
            }
        }
        return members;
    }

    public static List<Member> getMembersList(@Nullable DataSnapshot snapshot, boolean includePending,
                                              Member.MemberState filter) {
        List<Member> members = getMembersList(snapshot, includePending);
        members.removeIf(member -> member.getStateAsEnum() != filter);
        return members;
    }

    public static List<User> members2users(List<Member> members) {
        List<User> users = new ArrayList<>();
        if (members != null) {
            for (Member member : members) users.add(member.getUser());
        }
        return users;
    }

    /**
     * Asks, then deletes the group.
     */
    public static void deleteGroup(FragmentActivity activity, User group, @Nullable OnDoneListener onDone) {
        new MaterialDialog.Builder(activity)
                .title(R.string.lbl_delete_group)
                .content(activity.getString(R.string.msg_delete_group, group.getName()))
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    Services.get().getGroupService().deleteGroup(group);
                    if (onDone != null) onDone.onDone();
                })
                .show();
    }

    /**
     * Roles are edited by the company's admins on the server side; the member's roles are shown.
     */
    public static void editRoles(Context context, Member member) {
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_roles)
                .content(member.isGroupAdmin() ? R.string.lbl_group_admin : R.string.lbl_group_member)
                .positiveText(R.string.ok)
                .show();
    }
}
