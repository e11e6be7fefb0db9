/*
 * Shows a list dialog of actions on one group member and reports the chosen one to a listener.
 * getActions builds the rows: message comes first for everyone, and an admin also gets remove, one
 * admin toggle and roles. The toggle is chosen from the member's current admin flag. The admin
 * flag, member and listener are fields set by newInstance.
 */
package co.fenlafen.android.groups;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * What can be done with a member: everyone messages them; admins remove them, make or unmake
 * them admin and see their roles.
 */
public class MoreMenuMembersDialogFragment extends BaseDialogFragment {
    private boolean isAdmin;
    private Member member;
    private OnActionSelectedListener listener;

    public static MoreMenuMembersDialogFragment newInstance(User group, boolean isAdmin, Member member,
                                                            OnActionSelectedListener listener) {
        MoreMenuMembersDialogFragment fragment = new MoreMenuMembersDialogFragment();
        fragment.isAdmin = isAdmin;
        fragment.member = member;
        fragment.listener = listener;
        return fragment;
    }

    List<Action> getActions() {
        List<Action> actions = new ArrayList<>();
        actions.add(Action.MESSAGE);
        if (isAdmin) {
            actions.add(Action.REMOVE);
            // Only one of the two admin actions is offered. A member who is already admin gets
            // remove admin; anyone else, or a null member, gets make admin. So an admin sees four
            // rows, and anyone else sees one.
            actions.add(member != null && member.isGroupAdmin() ? Action.REMOVE_GROUP_ADMIN : Action.MAKE_GROUP_ADMIN);
            actions.add(Action.ROLES);
        }
        return actions;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<Action> actions = getActions();
        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = getString(actions.get(i).label);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.message_options)
                .setItems(labels, (dialog, which) -> {
                    // The row index maps back through the same list that built the labels; data is
                    // always null.
                    if (listener != null) listener.onActionSelected(actions.get(which), null);
                    dismiss();
                })
                .create();
    }

    public enum Action {
        REMOVE(R.string.lbl_remove_member), MAKE_GROUP_ADMIN(R.string.lbl_make_admin),
        REMOVE_GROUP_ADMIN(R.string.lbl_remove_admin), MESSAGE(R.string.lbl_message), ROLES(R.string.lbl_roles);

        /**
         * String resource of the row label.
         */
        final int label;

        Action(int label) {
            this.label = label;
        }
    }

    public interface OnActionSelectedListener {
        void onActionSelected(Action action, @Nullable Object data);
    }
}
