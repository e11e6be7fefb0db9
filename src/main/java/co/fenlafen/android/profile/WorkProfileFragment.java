/*
 * Hosts the profile setup steps in one child container. It starts with ProfileBasicStep1, moves to
 * ProfileBasicStep2 when the first is saved, and then hides the steps and shows the done view.
 * Below them it lays out one image picker per photo type of the ID card. All pickers share one
 * attachments handler, which also receives the activity results.
 */
package co.fenlafen.android.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsHandler;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.ui.AddImageLayout;

/**
 * The work profile tab: the setup steps one after the other, then the ID document's photos.
 */
public class WorkProfileFragment extends Fragment implements ProfileSetupBaseFragment.StepsHost {
    private static final String STEP = "step";

    private AttachmentsHandler mAttachmentsHandler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_work_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAttachmentsHandler = new AttachmentsHandler(this);
        LinearLayout photos = view.findViewById(R.id.work_profile_photos);
        // Width 0 with weight 1 gives each photo type an equal share of the row.
        for (UserProfile.PhotoType photoType : UserProfile.PhotoType.values()) {
            photos.addView(new AddImageLayout(requireActivity(), UserProfile.IdentityCardType.ID_CARD, photoType,
                    mAttachmentsHandler, type -> { }), new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // After recreation the fragment manager restores the tagged step, so only a first creation
        // starts at step 1.
        if (getChildFragmentManager().findFragmentByTag(STEP) == null) {
            show(new ProfileBasicStep1());
        }
    }

    private void show(Fragment step) {
        getChildFragmentManager().beginTransaction().replace(R.id.work_profile_step, step, STEP).commit();
    }

    @Override
    public void onStepSaved(ProfileSetupBaseFragment step) {
        // Any saved step that is not step 1 counts as the last one.
        if (step instanceof ProfileBasicStep1) {
            show(new ProfileBasicStep2());
        } else {
            getView().findViewById(R.id.work_profile_step).setVisibility(View.GONE);
            getView().findViewById(R.id.work_profile_done).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The handler gets the first look at each result, and only results it does not consume
        // reach the superclass.
        if (!mAttachmentsHandler.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
