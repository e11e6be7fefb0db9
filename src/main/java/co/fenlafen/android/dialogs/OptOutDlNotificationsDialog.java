/*
 * Shows a dialog with one checkbox for my email and one for my validated phone, each hidden when
 * that contact is empty, plus OK and cancel buttons. Checkbox changes and both buttons are
 * reported to the listener, which decides what to stop and when to close the dialog.
 */
package co.fenlafen.android.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDialog;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Services;

import org.apache.commons.lang3.StringUtils;

/**
 * Stops the notifications of a sharer's links to my email and/or phone.
 */
public class OptOutDlNotificationsDialog extends AppCompatDialog {
    /**
     * Read at the time of each click, so it may be set before or after the dialog is shown; with
     * none set, clicks do nothing.
     */
    private OptOutDialogActionListener listener;

    public OptOutDlNotificationsDialog(Activity activity) {
        super(activity);
    }

    public void setDialogActionListener(OptOutDialogActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_opt_out_dl_notifications);
        setTitle(R.string.title_opt_out);
        UserData userData = Services.get().getUserService().getMyUserDataOpt();
        // Missing user data counts as no email and no phone, which hides both boxes.
        setup(findViewById(R.id.email_checkbox), userData != null ? userData.getEmail() : null);
        setup(findViewById(R.id.phone_checkbox), userData != null ? userData.getValidatedPhone() : null);
        // Neither button dismisses the dialog here; that is left to the listener.
        findViewById(R.id.opt_out_ok).setOnClickListener(v -> {
            if (listener != null) listener.onPositiveButton();
        });
        findViewById(R.id.opt_out_cancel).setOnClickListener(v -> {
            if (listener != null) listener.onNegativeButton();
        });
    }

    private void setup(CheckBox checkBox, String contact) {
        // A null or empty contact hides its box, so no change is ever reported for it.
        if (StringUtils.isEmpty(contact)) {
            checkBox.setVisibility(View.GONE);
            return;
        }
        checkBox.setText(contact);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            // The box's view ID lets the listener tell the email change from the phone change.
            if (listener != null) listener.onCheckChanged(button.getId(), contact, checked);
        });
    }

    public interface OptOutDialogActionListener {
        void onPositiveButton();

        void onNegativeButton();

        void onCheckChanged(int viewId, String contact, boolean isChecked);
    }
}
