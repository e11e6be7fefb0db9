/*
 * Collects date of birth, citizenship, email and phone number as a profile-setup step built on
 * ProfileSetupBaseFragment. updateContent delegates to prefill, which takes each value from the
 * profile's basic info or else from the cached user data. isContentValid gates the continue button
 * and, as a side effect, refreshes the phone validity icon. saveContent formats the birth date and
 * turns the shown country name back into a code. It puts the phone inside a mailing address, sends
 * the basic info to the user service and reports success. The view fields are assigned in
 * setupContent, which must therefore run before the other hooks.
 */
package co.fenlafen.android.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.LazyDatePicker;
import co.fenlafen.android.ui.PhoneNumberView;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.LocationUtils;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class ProfileBasicStep2 extends ProfileSetupBaseFragment {

  /**
   * Minimum age in years, used both by the validation gate and by the picker warning.
   */
  private static final int MIN_AGE = 18;
  private LazyDatePicker mBirthDate;
  private EditText mCitizenship;
  private EditText mEmailEt;
  private PhoneNumberView mPhoneNumberEt;
  private EditText mPhoneNumberViewEt;
  private IconicsImageView mPhoneNumberValidityView;

  private void prefill(@Nullable UserProfile.BasicInfo basicInfo) {
    final UserData userData = Services.get().getUserService().getMyUserDataOpt();
    mEmailEt.setText(StringUtils
        .firstNonEmpty(basicInfo != null ? basicInfo.getEmail() : null,
            userData != null ? userData.getEmail() : null));
    // Only the validated phone from user data serves as the fallback.
    final String fallbackPhoneNumber =
        userData == null ? null : userData.getValidatedPhone();
    mPhoneNumberEt.setNumber(StringUtils
        .firstNonEmpty(
            basicInfo == null || basicInfo.getAddress() == null
                ? null : basicInfo.getAddress().getPhoneNumber(),
            fallbackPhoneNumber));
    final String dob = StringUtils
        .firstNonEmpty(basicInfo != null ? basicInfo.getDob() : null,
            userData != null ? userData.getDob() : null);

    // With no date of birth from either source, the picker keeps whatever date it already holds.
    if (!TextUtils.isEmpty(dob)) {
      mBirthDate.setDate(
          DateUtil.parseDate(dob).toDate(), true);
    }

    // Citizenship is stored as a country code but shown as a country name; saveContent reverses
    // this with getCountryCode.
    final String countryCode = StringUtils
        .firstNonEmpty(
            basicInfo == null ? null : basicInfo.getCitizenship(),
            userData == null ? null : userData.getCountryCode());
    final String countryName = LocationUtils.getCountryName(getContext(), countryCode);
    mCitizenship.setText(countryName);
  }

  /**
   * Returns early when there is no context, since the icon and colour lookups need one. The icon
   * is INVISIBLE, keeping its space, while the phone text is empty. Otherwise it shows a green
   * check when valid and a warning icon when not.
   */
  private void refreshPhoneNumberValidityState(boolean valid) {
    final Context ctx = getContext();
    if (ctx == null) {
      return;
    }
    mPhoneNumberValidityView
        .setVisibility(StringUtils.isNotEmpty(mPhoneNumberViewEt.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
    mPhoneNumberValidityView
        .setIcon(new IconicsDrawable(ctx,
            valid ? GoogleMaterial.Icon.gmd_check : GoogleMaterial.Icon.gmd_warning));
    mPhoneNumberValidityView.setColorFilter(
        ContextCompat.getColor(ctx, valid ? R.color.edge_green : R.color.edge_warn));
  }

  @Override
  protected int getBottomBtnText() {
    return R.string.lbl_save_and_continue;
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.profile_basic_step_2;
  }

  @Override
  protected boolean isContentValid() {
    // Validity only updates the icon here. The gate below requires the phone text to be non-empty,
    // not the number to be valid.
    refreshPhoneNumberValidityState(mPhoneNumberEt.isValid());
    if (StringUtils.isAnyEmpty(
        mCitizenship.getText().toString(),
        mEmailEt.getText().toString(),
        mPhoneNumberViewEt.getText().toString())) {
      return false;
    }
    final Date date = mBirthDate.getDate();
    // The comparison is strict, so a birth instant exactly MIN_AGE years before now, to the
    // millisecond, fails.
    return date != null && new DateTime().withMillis(date.getTime())
        .isBefore(DateTime.now().minusYears(MIN_AGE));
  }

  @Override
  protected void saveContent(
      @NonNull UserProfile profile,
      BaseService.Consumer<Boolean> callback) {
    if (profile.getBasicInfo() == null) {
      profile.setBasicInfo(new UserProfile.BasicInfo());
    }
    // Requires a picked birth date; a null date would throw here, so this relies on the gate
    // having passed.
    profile.getBasicInfo().setDob(DateUtil.DATE_FORMAT.print(mBirthDate.getDate().getTime()));
    profile.getBasicInfo().setEmail(mEmailEt.getText().toString());
    profile.getBasicInfo()
        .setCitizenship(LocationUtils.getCountryCode(getContext(), mCitizenship.getText().toString()));
    // Created lazily because the phone number lives inside the mailing address.
    if (profile.getBasicInfo().getAddress() == null) {
      profile.getBasicInfo().setAddress(new MailingAddress());
    }
    profile.getBasicInfo().getAddress().setPhoneNumber(mPhoneNumberEt.getNumber());
    Services.get().getUserService()
        .updateMyWorkProfile(profile.getBasicInfo(), null, null, null);
    // Reports success right after issuing the update, without checking its result.
    callback.accept(true);
  }

  @Override
  protected void setupContent(@NonNull View view) {
    mCitizenship = view.findViewById(R.id.profile_citizenship);
    mEmailEt = view.findViewById(R.id.profile_email);
    mPhoneNumberEt = view.findViewById(R.id.profile_phone_number);
    // The raw edit text inside the phone view is looked up so that the text watcher and the empty
    // check can read it directly.
    mPhoneNumberViewEt = mPhoneNumberEt.findViewById(R.id.intl_phone_edit__phone);
    mPhoneNumberValidityView = view.findViewById(R.id.profile_phone_valid);

    ViewUtils.addTextChangeListener(
        mTextChangeListener,
        mCitizenship,
        mEmailEt,
        mPhoneNumberViewEt);
    // Picking from the country_names list writes the name into the citizenship field, which in
    // turn fires the text listener and revalidates.
    final ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter
        .createFromResource(getContext(),
            R.array.country_names, R.layout.simple_spinner_item_layout);
    ViewUtils
        .setupEditTextWithDrawable(mCitizenship, R.drawable.ic_flag_black_24px,
            countryAdapter,
            (parent, view1, position, id) -> mCitizenship
                .setText(countryAdapter.getItem(position)), true);
    mBirthDate = view.findViewById(R.id.profile_date_of_birth);
    // Picking an underage date only shows a warning; rejecting it is left to isContentValid via
    // the date change listener.
    mBirthDate.setOnDateTimePickListener(time -> {
      if (time.isAfter(DateTime.now().minusYears(MIN_AGE))) {
        Salute.warn(requireContext(), R.string.msg_please_come_back_after_18, Toast.LENGTH_SHORT)
            .show();
      }
    });
    // Revalidates on every date change, whatever the picker reports as valid.
    mBirthDate.setOnDateChangeListener(valid -> mContinueBtn.setEnabled(isContentValid()));
    mPhoneNumberEt.setOnValidityChange((view1, valid) -> refreshPhoneNumberValidityState(valid));
  }

  @Override
  protected void updateContent(@NonNull UserProfile profile) {
    prefill(profile.getBasicInfo());
  }
}
