/*
 * Wraps one phone-number EditText and checks it again on every edit, telling the listener only
 * when validity flips. Each check parses the current text afresh, using the device locale's
 * country as the region for numbers without a leading plus. A number passes only if libphonenumber
 * judges it valid.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * A phone number field, checked with libphonenumber: international numbers, or national ones of
 * the device's country.
 */
public class PhoneNumberView extends LinearLayout {
    private final EditText phone;
    private OnValidityChange onValidityChange;
    /**
     * Null until the first edit, so that first edit is always reported. It is updated even with no
     * listener set, so a listener added later hears only later flips.
     */
    private Boolean lastValid;

    public PhoneNumberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        phone = new EditText(context);
        phone.setId(R.id.intl_phone_edit__phone);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint(R.string.hint_phone);
        // Width 0 with weight 1 lets the field take the row's free space.
        addView(phone, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean valid = isValid();
                if (onValidityChange != null && (lastValid == null || lastValid != valid)) {
                    onValidityChange.onValidityChange(PhoneNumberView.this, valid);
                }
                lastValid = valid;
            }
        });
    }

    @Nullable
    private Phonenumber.PhoneNumber parse() {
        String text = phone.getText().toString().trim();
        if (text.isEmpty()) return null;
        try {
            // Numbers written with a leading + parse whatever the region. National numbers need
            // the default locale's country, and an empty country makes them fail, giving null.
            return PhoneNumberUtil.getInstance().parse(text, Locale.getDefault().getCountry());
        } catch (NumberParseException e) {
            return null;
        }
    }

    public void setNumber(String number) {
        phone.setText(number);
    }

    /**
     * The number in E.164 form, or null when it is not a valid number.
     */
    @Nullable
    public String getNumber() {
        Phonenumber.PhoneNumber number = parse();
        // Parsing alone is not enough: a parsed number that libphonenumber judges invalid, such as
        // one that is too short, also yields null.
        return number != null && PhoneNumberUtil.getInstance().isValidNumber(number)
                ? PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
    }

    public boolean isValid() {
        return getNumber() != null;
    }

    public void setOnValidityChange(OnValidityChange listener) {
        onValidityChange = listener;
    }

    public interface OnValidityChange {
        void onValidityChange(View view, boolean valid);
    }
}
