/*
 * Shows the edit and delete options as a plain list dialog, reports the tapped one to the listener
 * and then dismisses itself. The listener is read only when an option is tapped.
 */
package co.fenlafen.android.address;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseDialogFragment;

/**
 * Edit or delete an address.
 */
public class AddressMoreMenuDialogFragment extends BaseDialogFragment {
    private OnOptionSelectedListener listener;

    public static AddressMoreMenuDialogFragment newInstance() {
        return new AddressMoreMenuDialogFragment();
    }

    /**
     * Read when an option is chosen, so it may be set after show().
     */
    public void setOptionListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Option[] options = Option.values();
        String[] labels = new String[options.length];
        // Labels are built in enum order, so the index a tap reports maps straight back into
        // options.
        for (int i = 0; i < options.length; i++) labels[i] = getString(options[i].label);
        return new AlertDialog.Builder(requireContext())
                .setItems(labels, (dialog, which) -> {
                    // With no listener the tap only dismisses. This dialog has no anchoring
                    // button, so null is always passed.
                    if (listener != null) listener.onOptionSelected(options[which], null);
                    dismiss();
                })
                .create();
    }

    public enum Option {
        EDIT(R.string.lbl_edit), DELETE(R.string.lbl_delete);

        /**
         * String resource id of the option's label.
         */
        final int label;

        Option(int label) {
            this.label = label;
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(Option option, @Nullable View button);
    }
}
