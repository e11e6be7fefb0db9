/*
 * Shows a list dialog of actions on a group and reports the chosen one to a listener. The options
 * come from getOptions: edit, add members and delete, in that order, and only for an admin. A
 * non-admin gets an empty list and the no-options title. The admin flag and the listener are plain
 * fields set by newInstance.
 */
package co.fenlafen.android.groups;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * What can be done with a sub-group: its admins edit it, add members and delete it.
 */
public class MoreMenuGroupDialogFragment extends BaseDialogFragment {
    private boolean isAdmin;
    private OnOptionSelectedListener listener;

    public static MoreMenuGroupDialogFragment newInstance(Group.JoiningStrategy strategy, boolean isMember, boolean isAdmin,
                                                          OnOptionSelectedListener listener) {
        MoreMenuGroupDialogFragment fragment = new MoreMenuGroupDialogFragment();
        fragment.isAdmin = isAdmin;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * The returned order is the order of the dialog rows, so a row index maps straight back to its
     * option.
     */
    List<Option> getOptions() {
        List<Option> options = new ArrayList<>();
        if (isAdmin) {
            options.add(Option.EDIT);
            options.add(Option.ADD_MEMBER);
            options.add(Option.DELETE);
        }
        return options;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<Option> options = getOptions();
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = getString(options.get(i).label);
        return new AlertDialog.Builder(requireContext())
                .setTitle(options.isEmpty() ? R.string.msg_no_group_options : R.string.message_options)
                .setItems(labels, (dialog, which) -> {
                    // The data argument is always null here; the dialog closes after any pick,
                    // even when there is no listener.
                    if (listener != null) listener.onOptionSelected(options.get(which), null);
                    dismiss();
                })
                .create();
    }

    public enum Option {
        EDIT(R.string.lbl_edit), ADD_MEMBER(R.string.lbl_add_members), DELETE(R.string.lbl_delete_group);

        /**
         * String resource of the row label.
         */
        final int label;

        Option(int label) {
            this.label = label;
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(Option option, @Nullable Object data);
    }
}
