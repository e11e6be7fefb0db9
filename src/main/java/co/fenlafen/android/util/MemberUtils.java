/*
 * Turns a members node of the database into lists of Member and User, and runs two member dialogs.
 * The list builders read each child through DataUtils.getValue and keep only members that have a
 * user, optionally leaving out pending ones. The filtered overload then narrows that list to one
 * state. deleteGroup asks for confirmation before calling the group service. editRoles loads the
 * user's current roles, ticks them among the product's available roles and saves the new choice on
 * OK.
 */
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
        // A null snapshot gives an empty list, never null.
        if (snapshot == null) return members;
        for (DataSnapshot child : snapshot.getChildren()) {
            Member member = DataUtils.getValue(child, Member.class);
            // Unreadable children and members without a user are skipped, so every returned member
            // has a user.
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
        // Runs after the pending check, so with includePending false and filter PENDING the result
        // is always empty.
        members.removeIf(member -> member.getStateAsEnum() != filter);
        return members;
    }

    public static List<User> members2users(List<Member> members) {
        List<User> users = new ArrayList<>();
        if (members != null) {
            // Keeps order and duplicates; a null members list gives an empty list.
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
                    // onDone runs as soon as deleteGroup returns, and only when OK was pressed.
                    if (onDone != null) onDone.onDone();
                })
                .show();
    }

    /**
     * The member's roles, ticked among the product's roles, saved on OK.
     */
    public static void editRoles(Context context, Member member) {
        String userId = member.getUser().getId();
        List<String> roles = AppUtil.getProductFlavour().getProductDefaults().getAvailableRoles();
        // The dialog opens only after the current roles have loaded; if loading fails, no dialog
        // is shown.
        Services.get().getUserService().getUserRolesRef(userId).get().addOnSuccessListener(current -> {
            List<Integer> ticked = new ArrayList<>();
            for (DataSnapshot role : current.getChildren()) {
                // A stored role that is not among the available roles gets index -1 and is left
                // unticked, so it is not among the chosen roles saved on OK.
                int index = roles.indexOf(role.getValue(String.class));
                if (index >= 0) ticked.add(index);
            }
            new MaterialDialog.Builder(context)
                    .title(R.string.lbl_roles)
                    .items(roles)
                    .itemsCallbackMultiChoice(ticked.toArray(new Integer[0]), (dialog, which, text) -> {
                        List<String> chosen = new ArrayList<>();
                        // which holds indices into roles, which are mapped back to role names
                        // before saving.
                        for (Integer index : which) chosen.add(roles.get(index));
                        Services.get().getUserService().saveUserRoles(userId, chosen);
                        return true;
                    })
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .show();
        });
    }
}
