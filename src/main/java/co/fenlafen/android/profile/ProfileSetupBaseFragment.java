/*
 * Base of a profile setup step. onCreateView wraps the subclass's content in a shared frame with a
 * continue button, and onViewCreated loads the signed-in user's profile and feeds each update to
 * updateContent. The button is enabled only while isContentValid holds; this is rechecked after
 * each profile update and, through mTextChangeListener, after each text edit. A click hands the
 * latest profile to saveContent, and a TRUE result is reported to a parent StepsHost.
 */
package co.fenlafen.android.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;

/**
 * One step of the profile setup: its content over a continue button that is enabled while the
 * content is valid; the step is filled from my profile and saved into it. The host (the parent
 * fragment) is told when a step is saved.
 */
public abstract class ProfileSetupBaseFragment extends Fragment {
    protected Button mContinueBtn;
    /**
     * Subclasses attach this to their text fields so each edit re-evaluates isContentValid. The
     * null check covers edits made before onCreateView has set the button.
     */
    protected final TextWatcher mTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mContinueBtn != null) mContinueBtn.setEnabled(isContentValid());
        }
    };
    private final FirebaseLiveData<UserProfile> mProfile = new FirebaseLiveData<>(UserProfile.class, false);

    @StringRes
    protected abstract int getBottomBtnText();

    @LayoutRes
    protected abstract int getContentLayoutId();

    protected abstract boolean isContentValid();

    protected abstract void saveContent(@NonNull UserProfile profile, BaseService.Consumer<Boolean> callback);

    protected abstract void setupContent(@NonNull View contentView);

    protected abstract void updateContent(@NonNull UserProfile profile);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View root = inflater.inflate(R.layout.fragment_profile_setup_step, container, false);
        mContinueBtn = root.findViewById(R.id.profile_setup_continue);
        mContinueBtn.setText(getBottomBtnText());
        FrameLayout content = root.findViewById(R.id.profile_setup_content);
        // With attachToRoot true, inflate returns the container, so setupContent receives the
        // FrameLayout that now holds the step's views.
        setupContent(inflater.inflate(getContentLayoutId(), content, true));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Disabled until the first profile arrives, so nothing can be saved before updateContent
        // has filled the step.
        mContinueBtn.setEnabled(false);
        // getCurrentUser is used without a null check, so a step can only be shown to a signed-in
        // user.
        mProfile.setRef(Services.get().getUserService().getUserProfileRef(Services.get().getCurrentUser().getUid()));
        mProfile.observe(getViewLifecycleOwner(), profile -> {
            // A missing profile becomes an empty one, so updateContent is never given null.
            updateContent(profile != null ? profile : new UserProfile());
            mContinueBtn.setEnabled(isContentValid());
        });
        mContinueBtn.setOnClickListener(v -> {
            if (!isContentValid()) return;
            // Saves into the last loaded profile, or into a new one if none has arrived.
            UserProfile profile = mProfile.getValue() != null ? mProfile.getValue() : new UserProfile();
            saveContent(profile, saved -> {
                // A null or false result leaves the step in place, and so does a parent that is
                // not a StepsHost.
                if (Boolean.TRUE.equals(saved) && getParentFragment() instanceof StepsHost) {
                    ((StepsHost) getParentFragment()).onStepSaved(this);
                }
            });
        });
    }

    /**
     * The host of the steps.
     */
    public interface StepsHost {
        void onStepSaved(ProfileSetupBaseFragment step);
    }
}
