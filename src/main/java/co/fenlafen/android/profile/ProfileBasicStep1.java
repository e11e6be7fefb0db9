/*
 * Collects a user's legal names, a Latin-letters name and a gender as one step of profile setup,
 * filling the hooks of ProfileSetupBaseFragment. setupContent binds the views and wires the
 * listeners. updateContent fills the views from the profile's basic info, falling back to the user
 * service's cached user data. isContentValid gates the continue button, and saveContent writes the
 * fields back into the profile, pushes them to the user service and reports success. setupContent
 * has to run before the other hooks, because they read the view fields it assigns.
 */
package co.fenlafen.android.profile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.PersonalName;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ProfileBasicStep1 extends ProfileSetupBaseFragment {

  /**
   * Accepts only ASCII letters, hyphens and spaces, with at least one character; "Anne-Marie Li"
   * matches, while "José" or an empty field does not.
   */
  private static final Pattern REGEX_LATINIZED_NAME = Pattern.compile("^[a-zA-Z- ]+$");
  private EditText mLatinizedNameEt;
  private EditText mFirstNameET;
  private EditText mMiddleNameEt;
  private EditText mLastNameEt;
  private EditText mSecondLastNameEt;
  private RadioButton mMaleRb;
  private RadioButton mFemaleRb;
  /**
   * Gives the female button the opposite state through ViewUtils.toggleSilently, which is handed
   * the female listener. It then re-runs validation, since a gender choice is required by
   * isContentValid.
   */
  private final CompoundButton.OnCheckedChangeListener mMaleCheckChangeListener =
      (buttonView, isChecked) -> {
        ViewUtils.toggleSilently(
            mFemaleRb, !isChecked, this.mFemaleCheckChangeListener);
        mContinueBtn.setEnabled(isContentValid());
      };
  private final CompoundButton.OnCheckedChangeListener mFemaleCheckChangeListener =
      (buttonView, isChecked) -> {
        ViewUtils.toggleSilently(
            mMaleRb, !isChecked, mMaleCheckChangeListener);
        mContinueBtn.setEnabled(isContentValid());
      };

  @Override
  protected int getBottomBtnText() {
    return R.string.lbl_save_and_continue;
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.profile_basic_step_1;
  }

  @Override
  protected boolean isContentValid() {
    // Middle and second last names are optional. For example, first name "Ana" with an empty last
    // name yields false whatever the other fields hold.
    return REGEX_LATINIZED_NAME.matcher(mLatinizedNameEt.getText()).matches()
        && !StringUtils.isAnyEmpty(
            mFirstNameET.getText().toString(), mLastNameEt.getText().toString())
        && (mMaleRb.isChecked() || mFemaleRb.isChecked());
  }

  @Override
  protected void saveContent(
      @NonNull UserProfile profile,
      BaseService.Consumer<Boolean> callback) {
    // A new profile may have no basic info yet; creating it here keeps the setters below from
    // dereferencing null.
    if (profile.getBasicInfo() == null) {
      profile.setBasicInfo(new UserProfile.BasicInfo());
    }
    profile.getBasicInfo().setFirstName(mFirstNameET.getText().toString());
    profile.getBasicInfo().setMiddleName(mMiddleNameEt.getText().toString());
    profile.getBasicInfo().setLastName(mLastNameEt.getText().toString());
    profile.getBasicInfo().setSecondLastName(mSecondLastNameEt.getText().toString());
    // Any state other than male checked is saved as FEMALE, stored as the enum constant's name
    // string.
    profile.getBasicInfo()
        .setGender((mMaleRb.isChecked() ? UserProfile.Gender.MALE : UserProfile.Gender.FEMALE)
            .name());

    final String latinizedName = mLatinizedNameEt.getText().toString();
    profile.getBasicInfo().setLatinizedName(latinizedName);
    // Passes the whole basic info with the other three arguments null, and stores the latinized
    // name separately. The callback gets true right after these calls, and nothing here checks
    // their outcome.
    Services.get().getUserService()
        .updateMyWorkProfile(profile.getBasicInfo(), null, null, null);
    Services.get().getUserService().setMyLatinizedName(latinizedName);
    callback.accept(true);
  }

  @Override
  protected void setupContent(@NonNull View view) {
    final TextInputLayout tilLatinizedName = view.findViewById(R.id.profile_latinized_name_layout);
    final TextInputLayout tilFirstName = view.findViewById(R.id.profile_first_name_layout);
    // The end icons of the latinized and first name fields open short explanatory dialogs.
    tilLatinizedName.setEndIconOnClickListener(
        optionView -> new MaterialDialog.Builder(requireContext())
            .content(R.string.msg_latinized_name_info)
            .positiveText(R.string.ok)
            .show());
    tilFirstName.setEndIconOnClickListener(
        optionView -> new MaterialDialog.Builder(requireContext())
            .content(R.string.msg_legal_names_info)
            .positiveText(R.string.ok)
            .show());
    mLatinizedNameEt = view.findViewById(R.id.profile_latinized_name);
    mFirstNameET = view.findViewById(R.id.profile_first_name);
    mMiddleNameEt = view.findViewById(R.id.profile_middle_name);
    mLastNameEt = view.findViewById(R.id.profile_last_name);
    mSecondLastNameEt = view.findViewById(R.id.profile_second_last_name);
    mMaleRb = view.findViewById(R.id.profile_male_rb);
    mFemaleRb = view.findViewById(R.id.profile_female_rb);
    // Only the three required text fields are watched, since middle and second last names never
    // affect validity.
    ViewUtils.addTextChangeListener(
        mTextChangeListener, mLatinizedNameEt, mFirstNameET, mLastNameEt);
    mMaleRb.setOnCheckedChangeListener(mMaleCheckChangeListener);
    mFemaleRb.setOnCheckedChangeListener(mFemaleCheckChangeListener);
  }

  @Override
  protected void updateContent(@NonNull UserProfile profile) {
    // Cached user data may be absent, so every read from it below is null-guarded.
    final UserData userData = Services.get().getUserService().getMyUserDataOpt();
    final PersonalName profileName =
        userData == null || userData.getMyself() == null
            ? null
            : userData.getMyself().getPersonalName();

    // The latinized name is read only from user data, never from the profile's basic info, even
    // though saveContent writes it there too.
    mLatinizedNameEt.setText(
        userData == null || userData.getMyself() == null
            ? null
            : userData.getMyself().getLatinizedName());
    // The profile's value wins when non-empty. For example, a profile first name of "" with a
    // personal name of "Ana" shows "Ana", and two nulls show nothing.
    mFirstNameET.setText(
        StringUtils.firstNonEmpty(
            profile.getBasicInfo() == null ? null : profile.getBasicInfo().getFirstName(),
            profileName == null ? null : profileName.getFirstName()));
    mLastNameEt.setText(
        StringUtils.firstNonEmpty(
            profile.getBasicInfo() == null ? null : profile.getBasicInfo().getLastName(),
            profileName == null ? null : profileName.getLastName()));
    // If the resolved gender matches neither constant, both radio buttons end up unchecked.
    final UserProfile.Gender g = UserProfile.Gender
        .asEnum(StringUtils.firstNonEmpty(
            profile.getBasicInfo() == null
                ? null : profile.getBasicInfo().getGender(),
            userData == null ? null : userData.getGender()));
    mMaleRb.setChecked(g == UserProfile.Gender.MALE);
    mFemaleRb.setChecked(g == UserProfile.Gender.FEMALE);

    // Middle and second last names have no user-data fallback. Without basic info, those fields
    // keep their current text.
    if (profile.getBasicInfo() == null) {
      return;
    }
    mMiddleNameEt.setText(profile.getBasicInfo().getMiddleName());
    mSecondLastNameEt.setText(profile.getBasicInfo().getSecondLastName());
  }
}
