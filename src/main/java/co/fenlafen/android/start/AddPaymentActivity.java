/*
 * Shows a card form and, on save, checks the holder, number and expiry, then builds a CardInfo
 * from them, saves it through the user service and finishes with RESULT_OK and the card in the
 * result intent. Every failing field gets its error before the handler returns, so the user sees
 * all problems at once.
 */
package co.fenlafen.android.start;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Adds a payment card: only its holder, brand, last digits and expiry are kept; the result is the
 * new card.
 */
public class AddPaymentActivity extends BaseActivity {

    /**
     * The result goes back to the given fragment's onActivityResult under requestCode.
     */
    public static void startActivityForResult(Fragment source, int requestCode) {
        source.startActivityForResult(new Intent(source.getContext(), AddPaymentActivity.class), requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_add_payment_card);
        EditText holder = findViewById(R.id.add_payment_holder);
        EditText number = findViewById(R.id.add_payment_number);
        EditText expiry = findViewById(R.id.add_payment_expiry);
        findViewById(R.id.add_payment_save).setOnClickListener(v -> {
            // Spaces are removed first, so "4111 1111 1111 1111" is checked and cut as sixteen
            // digits.
            String digits = number.getText().toString().replaceAll("\\s", "");
            boolean valid = true;
            if (StringUtils.isBlank(holder.getText())) {
                holder.setError(getString(R.string.error_field_required));
                valid = false;
            }
            if (!isValidCardNumber(digits)) {
                number.setError(getString(R.string.error_field_invalid));
                valid = false;
            }
            // Only the shape is checked: a month from 01 to 12, a slash, then two digits; a month
            // of 13 or a one-digit month fails.
            if (!expiry.getText().toString().trim().matches("(0[1-9]|1[0-2])/\\d{2}")) {
                expiry.setError(getString(R.string.error_field_invalid));
                valid = false;
            }
            if (!valid) return;
            CardInfo card = new CardInfo();
            card.setHolderName(holder.getText().toString().trim());
            // A valid number has at least 12 digits, so the last four always exist.
            card.setLast4(digits.substring(digits.length() - 4));
            card.setBrand(brandOf(digits));
            card.setExpiry(expiry.getText().toString().trim());
            Services.get().getUserService().saveMyCard(card);
            setResult(RESULT_OK, BundleUtil.cardInfoToIntent(card));
            finish();
        });
    }

    /**
     * 12 to 19 digits passing the Luhn check.
     */
    static boolean isValidCardNumber(String digits) {
        // Doubles every second digit from the right and subtracts 9 from results above 9. For
        // 4111111111111111 the sum is 8 + 14 + 8 = 30, a multiple of 10, so it passes.
        if (!digits.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String brandOf(String digits) {
        // Prefixes are tried in order: 4 gives VISA, 51 to 55 MASTERCARD, 34 or 37 AMEX, anything
        // else CARD.
        if (digits.startsWith("4")) return "VISA";
        if (digits.matches("5[1-5].*")) return "MASTERCARD";
        if (digits.matches("3[47].*")) return "AMEX";
        return "CARD";
    }
}
