package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import lombok.Data;
import lombok.experimental.FieldNameConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a mailing address.
 */
@Data
@FieldNameConstants
public class MailingAddress {

    /** Address ID. */
    private String id;

    /** Address type, see {@link AddressType}. */
    private String type;

    /** Address Line 1. */
    private String line1;

    /** Address Line 2. */
    private String line2;

    /** The city. */
    private String city;

    /** State or province. */
    private String state;

    /** The ZIP or postal code. */
    private String postalCode;

    /** The country code. */
    private String countryCode;

    /** The contact phone number. */
    private String phoneNumber;

    /** Shipping instructions, if any. */
    private String instructions;

    /**
     * Merges the data from the given address that was provided (non-{@code null}) to the destination address.
     *
     * @param newAddress the provided address, may be {@code null}
     */
    @SuppressWarnings("ConstantConditions")
    public void merge(MailingAddress newAddress) {

        // A null source is a no-op, so callers can pass an optional partial update without
        // checking it first.
        if (newAddress == null) {
            return;
        }
        // Null fields in the source leave the current value in place. id and type are copied as
        // given, so an empty string still overwrites them.
        if (newAddress.id != null) {            // no trimming
            this.id = newAddress.id;
        }
        if (newAddress.type != null) {          // no trimming
            this.type = newAddress.type;
        }
        // Non-null text is trimmed and a blank result becomes null. Sending "   " clears the field
        // while sending null keeps it, and " Apt 4 " is stored as "Apt 4".
        if (newAddress.line1 != null) {
            this.line1 = StringUtils.trimToNull(newAddress.line1);
        }
        if (newAddress.line2 != null) {
            this.line2 = StringUtils.trimToNull(newAddress.line2);
        }
        if (newAddress.city != null) {
            this.city = StringUtils.trimToNull(newAddress.city);
        }
        if (newAddress.state != null) {
            this.state = StringUtils.trimToNull(newAddress.state);
        }
        if (newAddress.postalCode != null) {
            this.postalCode = StringUtils.trimToNull(newAddress.postalCode);
        }
        if (newAddress.countryCode != null) {
            this.countryCode = StringUtils.trimToNull(newAddress.countryCode);
        }
        if (newAddress.phoneNumber != null) {
            this.phoneNumber = StringUtils.trimToNull(newAddress.phoneNumber);
        }
        if (newAddress.instructions != null) {
            this.instructions = StringUtils.trimToNull(newAddress.instructions);
        }
    }

    /**
     * Gets the AddressType as an enum or {@link AddressType#NONE} if it is not set.
     *
     * @return the AddressType as an enum or {@link AddressType#NONE} if it is not set
     */
    @Exclude
    public AddressType getTypeAsEnum() {


        // Marked @Exclude so Firebase does not write a derived typeAsEnum value next to the raw
        // type string.
        return AddressType.asEnum(type);
    }

    public enum AddressType {
        /** No type specified. */
        NONE,
        /** Value of shipping type. */
        SHIPPING,
        /** Value of billing type. */
        BILLING,
        /** Value of tax type. */
        TAX,
        /** Unknown type. */
        UNKNOWN;

        /**
         * Converts a string representation of the {@code AddressType} to the enum value.
         *
         * @param addressType the string representation of the {@code AddressType} to convert
         * @return the value of the {@code AddressType} value or {@link AddressType#NONE} if the string is empty or null,
         *         and {@link AddressType#UNKNOWN} if the type is not valid
         */
        public static AddressType asEnum(String addressType) {

            // isEmpty does not catch whitespace, so "  " trims to "" below and ends as UNKNOWN,
            // not NONE.
            if (StringUtils.isEmpty(addressType)) {
                return NONE;
            }

            try {
                // The lookup ignores case and surrounding spaces, so " shipping " gives SHIPPING.
                // Locale.US keeps the upper-casing independent of the device locale.
                return AddressType.valueOf(addressType.trim()
                        .toUpperCase(Locale.US));

            } catch (IllegalArgumentException ignore) {

                // A string that names no constant, such as "home", maps to UNKNOWN rather than
                // throwing.
                return UNKNOWN;
            }
        }

    }
}
