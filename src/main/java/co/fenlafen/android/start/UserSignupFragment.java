/*
 * Shows the name and email form and fills its empty fields from the stored user data. On save it
 * checks both fields, stores them through the user service and reports completion to the host
 * activity when the host implements SignupListener. isUserInfoUpdated tells the host whether a
 * save went through since this fragment was created.
 */
package co.fenlafen.android.start;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.SignupListener;

import org.apache.commons.lang3.StringUtils;

/**
 * The sign-up form: the user's name and email, saved to the user's data.
 */
public class UserSignupFragment extends Fragment {
    private EditText mName;
    private EditText mEmail;
    private boolean mUserInfoUpdated;

    static UserSignupFragment newInstance() {
        return new UserSignupFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_user_signup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mName = view.findViewById(R.id.signup_name);
        mEmail = view.findViewById(R.id.signup_email);
        view.findViewById(R.id.signup_save).setOnClickListener(v -> save());
        refreshUserData();
    }

    /**
     * Fills the form from the user's data (leaving what the user typed).
     */
    void refreshUserData() {
        // Callable before the view exists: with no fields yet, or no user data loaded, it returns
        // without change.
        UserData userData = Services.get().getUserService().getMyUserDataOpt();
        if (mName == null || userData == null) return;
        // Only empty fields are filled, so a refresh after the data loads never overwrites what
        // the user typed.
        if (mName.length() == 0 && userData.getMyself() != null) mName.setText(userData.getMyself().getName());
        if (mEmail.length() == 0) mEmail.setText(userData.getEmail());
    }

    private void save() {
        // Values are trimmed first, so a name of only spaces counts as missing.
        String name = mName.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        // Checks stop at the first failing field: with both fields wrong, only the name shows an
        // error.
        if (StringUtils.isEmpty(name)) {
            mName.setError(getString(R.string.error_field_required));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError(getString(R.string.error_field_invalid));
            return;
        }
        Services.get().getUserService().saveMyUserInfo(name, email);
        mUserInfoUpdated = true;
        Salute.info(requireContext(), R.string.msg_info_saved, Toast.LENGTH_SHORT).show();
        // A host that does not implement SignupListener is not told, though the toast still shows.
        if (getActivity() instanceof SignupListener) ((SignupListener) getActivity()).onComplete();
    }

    /**
     * True only after a save in this instance; a new fragment starts at false.
     */
    boolean isUserInfoUpdated() {
        return mUserInfoUpdated;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
