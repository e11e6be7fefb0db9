/*
 * Collects a mailing address for the promotion flow. It checks the required fields, saves the
 * address through the user service, and passes it to PromotionFlowHandler to move to the next
 * step. The skip button leaves the promotion instead.
 */
package co.fenlafen.android.start;

import android.os.Bundle;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.Tools;

public class EnterAddressActivity extends BaseActivity {
    private EditText addressLineOneEditText;
    private EditText addressLineTwoEditText;
    private EditText zipEditText;
    private EditText cityEditText;
    private EditText stateEditText;
    private EditText countryEditText;

    /**
     * Checks the required fields in this order: line one, zip, city, state, country. Only the
     * first empty field gets an error; for example, with zip and city both empty, only zip is
     * flagged. Line two is optional. Returns true only when no required field is empty. A field
     * holding only spaces counts as filled, because isEmpty tests length.
     */
    private boolean checkInputs() {
        EditText targetFocusView = null;

        if (addressLineOneEditText.getText().toString().isEmpty()) {
            targetFocusView = addressLineOneEditText;
        }
        else if (zipEditText.getText().toString().isEmpty()) {
            targetFocusView = zipEditText;
        }
        else if (cityEditText.getText().toString().isEmpty()) {
            targetFocusView = cityEditText;
        }
        else if (stateEditText.getText().toString().isEmpty()) {
            targetFocusView = stateEditText;
        }
        else if (countryEditText.getText().toString().isEmpty()) {
            targetFocusView = countryEditText;
        }

        if (targetFocusView != null) {
            targetFocusView.setError(this.getString(R.string.empty_error_message));
            Tools.hideKeyboard(this);
        }

        return targetFocusView == null;
    }

    /**
     * Does nothing when validation fails. Otherwise it builds the address from the raw field text
     * and saves it before the flow handler is told the address was entered.
     */
    private void goToNextStep() {
        if (checkInputs()) {
            MailingAddress address = new MailingAddress();

            address.setLine1(addressLineOneEditText.getText().toString());
            address.setLine2(addressLineTwoEditText.getText().toString());
            address.setPostalCode(zipEditText.getText().toString());
            address.setCity(cityEditText.getText().toString());
            address.setState(stateEditText.getText().toString());
            address.setCountryCode(countryEditText.getText().toString());

            Services.get().getUserService().saveMyAddress(address);
            PromotionFlowHandler.getInstance().onAddressEntered(this, address);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_address);

        addressLineOneEditText = findViewById(R.id.enterAddressLineOneEditText);
        addressLineTwoEditText = findViewById(R.id.enterAddressLineTwoEditText);
        zipEditText = findViewById(R.id.enterAddressZipEditText);
        cityEditText = findViewById(R.id.enterAddressCityEditText);
        stateEditText = findViewById(R.id.enterAddressStateEditText);
        countryEditText = findViewById(R.id.enterAddressCountryEditText);

        // Both buttons run the same validate-and-continue step.
        findViewById(R.id.enterAgeContinueButton).setOnClickListener(v -> goToNextStep());
        findViewById(R.id.continueBtn).setOnClickListener(v -> goToNextStep());
        // Tapping the background dismisses the keyboard.
        findViewById(R.id.contentLayout).setOnClickListener(v -> Tools.hideKeyboard(this));
        findViewById(R.id.backIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.skip_promotion).setOnClickListener(v -> PromotionFlowHandler.getInstance().skipPromotion(this));
    }
}
