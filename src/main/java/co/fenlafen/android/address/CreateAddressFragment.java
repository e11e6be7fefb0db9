/*
 * Edits or creates a mailing address. The arguments carry an optional existing address and a
 * save-to-address-book flag, and onViewCreated fills the fields from that address through
 * AddressData. Save validates the fields, writes them into the address and, with the flag, stores
 * it through the user service. It then returns the address to the host activity as its result and
 * finishes that activity.
 */
package co.fenlafen.android.address;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;

import com.google.i18n.addressinput.common.AddressData;
import com.google.i18n.addressinput.common.AddressProblemType;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * The address form. Saving hands the address back to the caller; with the flag it also goes into
 * my address book.
 */
public class CreateAddressFragment extends Fragment {
    private MailingAddress mAddress;
    private boolean mSaveToAddressBook;
    private EditText mLine1;
    private EditText mLine2;
    private EditText mInstructions;
    private EditText mCity;
    private EditText mState;
    private EditText mPostalCode;
    private EditText mCountry;
    private EditText mPhone;

    /**
     * Address and flag travel in the fragment arguments so they survive re-creation; onViewCreated
     * reads them back.
     */
    public static Fragment newInstance(@Nullable MailingAddress address, boolean saveToAddressBook) {
        CreateAddressFragment fragment = new CreateAddressFragment();
        Bundle args = new Bundle();
        BundleUtil.addAddressToBundle(args, address);
        BundleUtil.putExtraBoolean(args, saveToAddressBook);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_create_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAddress = BundleUtil.getAddressFromBundle(getArguments());
        mSaveToAddressBook = BundleUtil.getExtraBoolean(getArguments());
        mLine1 = view.findViewById(R.id.address_line1_et);
        mLine2 = view.findViewById(R.id.address_line2_et);
        mInstructions = view.findViewById(R.id.address_instructions_et);
        mCity = view.findViewById(R.id.address_city_et);
        mState = view.findViewById(R.id.address_state_et);
        mPostalCode = view.findViewById(R.id.address_postal_code_et);
        mCountry = view.findViewById(R.id.address_country_et);
        mPhone = view.findViewById(R.id.address_phone_et);
        // The fields are filled only when the conversion yields data; otherwise the form starts
        // empty.
        AddressData data = AddressUtil.toAddressData(mAddress);
        if (data != null) {
            mLine1.setText(line(data, 0));
            mLine2.setText(line(data, 1));
            mInstructions.setText(line(data, 2));
            mCity.setText(data.getLocality());
            mState.setText(data.getAdministrativeArea());
            mPostalCode.setText(data.getPostalCode());
            mCountry.setText(data.getPostalCountry());
            mPhone.setText(mAddress.getPhoneNumber());
        }
        view.findViewById(R.id.address_save_btn).setOnClickListener(v -> save());
    }

    /**
     * Returns the address line at index, or null when there are fewer lines. E.g. with two lines,
     * index 2 gives null and the instructions field stays empty.
     */
    private static String line(AddressData data, int index) {
        return data.getAddressLines().size() > index ? data.getAddressLines().get(index) : null;
    }

    /**
     * Blank or whitespace-only input becomes null, which is how validate detects a missing field
     * and how empty optional fields are stored.
     */
    private static String text(EditText field) {
        return StringUtils.trimToNull(field.getText().toString());
    }

    /**
     * The first line, city, postal code and country are required.
     */
    private boolean validate() {
        // Every required field is checked without stopping at the first failure, so all missing
        // fields show their error at once.
        boolean valid = true;
        for (EditText required : new EditText[]{mLine1, mCity, mPostalCode, mCountry}) {
            if (text(required) == null) {
                required.setError(AddressUtil.getErrorMessage(requireContext(), AddressProblemType.MISSING_REQUIRED_FIELD));
                valid = false;
            }
        }
        String country = text(mCountry);
        // The country must be exactly two letters: "de" passes and is saved upper-cased as "DE",
        // while "DEU" or "d1" fails.
        if (country != null && !country.matches("[A-Za-z]{2}")) {
            mCountry.setError(AddressUtil.getErrorMessage(requireContext(), AddressProblemType.INVALID_FORMAT));
            valid = false;
        }
        return valid;
    }

    private void save() {
        // On invalid input nothing is saved and the errors stay on the fields.
        if (!validate()) return;
        // A blank second line or blank instructions give null entries in the lines list. validate
        // has already guaranteed that the country is non-null, so the upper-casing cannot throw.
        AddressData data = AddressData.builder()
                .setAddressLines(Arrays.asList(text(mLine1), text(mLine2), text(mInstructions)))
                .setCountry(text(mCountry).toUpperCase(java.util.Locale.ROOT))
                .setLocality(text(mCity))
                .setAdminArea(text(mState))
                .setPostalCode(text(mPostalCode))
                .build();
        // When editing, the passed address instance is reused and updated in place; otherwise a
        // fresh one is filled.
        MailingAddress address = mAddress != null ? mAddress : new MailingAddress();
        AddressUtil.populateFromAddressData(address, data);
        address.setPhoneNumber(text(mPhone));
        if (mSaveToAddressBook) Services.get().getUserService().saveMyAddress(address);
        // The host activity is finished with the address as its result, so this fragment expects
        // an activity that was started for a result.
        requireActivity().setResult(Activity.RESULT_OK, BundleUtil.addressToIntent(address));
        requireActivity().finish();
    }
}
