/*
 * Converts between the app's MailingAddress and the address-input library's AddressData, formats
 * an address as a one-line comma-separated summary, and maps the library's validation problem
 * types to localized field error strings. Every method is static and stateless. The summary format
 * is what address list rows show on their second line.
 */
package co.fenlafen.android.address;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.MailingAddress;

import com.google.i18n.addressinput.common.AddressData;
import com.google.i18n.addressinput.common.AddressProblemType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddressUtil {

    /**
     * The four format and value problems share the "invalid" message; MISSING_REQUIRED_FIELD and
     * any other type fall through to the "required" message.
     */
    public static String getErrorMessage(Context ctx, AddressProblemType problemType) {
        switch(problemType) {
            case INVALID_FORMAT:
            case UNKNOWN_VALUE:
            case UNEXPECTED_FIELD:
            case MISMATCHING_VALUE:
                return ctx.getString(R.string.error_field_invalid);
            case MISSING_REQUIRED_FIELD:
            default :
                return ctx.getString(R.string.error_field_required);
        }
    }

    /**
     * Builds "line1, city, COUNTRY STATE, postal", skipping blank parts and adding ", " only when
     * text already precedes. Presence is tested on trimmed values, but the untrimmed originals are
     * appended. Example without line one: city "Paris", country "FR", postal "75001" gives "Paris,
     * FR, 75001". With only state "CA" and postal "90210" it gives "CA, 90210". A null address
     * gives an empty string.
     */
    public static String listAddressContent(MailingAddress address, boolean withLineOne) {
        StringBuilder result = new StringBuilder();

        if (address == null) {
            return "";
        }

        if (withLineOne) result.append(StringUtils.trimToEmpty(address.getLine1()));

        boolean hasCity = StringUtils.trimToNull(address.getCity()) != null;
        if (hasCity) {
            if (result.length() > 0) result.append(", ");
            result.append(address.getCity());
        }

        boolean hasCountry = StringUtils.trimToNull(address.getCountryCode()) != null;
        boolean hasState = StringUtils.trimToNull(address.getState()) != null;
        if (hasCountry || hasState) {
            if (hasCity || result.length() > 0) {
                result.append(", ");
            }
            maybeAppend(result, hasCountry, address.getCountryCode());
            // The space is added only when both parts exist, e.g. "US CA"; either one alone is
            // written bare.
            maybeAppend(result, hasCountry && hasState, " ");
            maybeAppend(result, hasState, address.getState());
        }

        if (StringUtils.trimToNull(address.getPostalCode()) != null) {
            // Also true when only line one was written, so the postal code is still separated from
            // it.
            maybeAppend(result, hasCity || hasCountry || hasState || result.length() > 0, ", ");
            result.append(address.getPostalCode());
        }
        return result.toString();
    }

    private static void maybeAppend(StringBuilder builder, boolean condition, String string) {
        if (condition) builder.append(string);
    }

    public static void populateFromAddressData(@NonNull MailingAddress address, @Nullable AddressData addressData) {
        if (addressData == null) {
            return;
        }
        List<String> addressLines = addressData.getAddressLines();
        int addressLinesSize = addressLines == null ? 0 : addressLines.size();

        address.setLine1(addressLinesSize > 0 ? addressLines.get(0) : null);
        address.setLine2(addressLinesSize > 1 ? addressLines.get(1) : null);

        address.setCity(addressData.getLocality());
        address.setState(addressData.getAdministrativeArea());
        address.setPostalCode(addressData.getPostalCode());
        address.setCountryCode(addressData.getPostalCountry());
        address.setInstructions(addressLinesSize > 2 ? addressLines.get(2) : null);
    }

    @Nullable
    public static AddressData toAddressData(@Nullable MailingAddress address) {
        if (address == null) {
            return null;
        }
        // This order matches the index mapping in populateFromAddressData, so a round trip puts
        // each value back into the same field. Entries may be null.
        List<String> addressLines = new ArrayList<>();
        addressLines.add(address.getLine1());
        addressLines.add(address.getLine2());
        addressLines.add(address.getInstructions());
        return AddressData.builder()
            .setAddressLines(addressLines)
            .setCountry(address.getCountryCode())
            .setLocality(address.getCity())
            .setAdminArea(address.getState())
            .setPostalCode(address.getPostalCode())
            .build();
    }
}
