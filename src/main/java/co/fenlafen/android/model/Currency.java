package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Money currencies.
 */
public enum Currency {
    NONE, USD, EUR, GBP, RON, GEL, ARS, ILS;

    /**
     * Null or empty input, or an unknown code, gives NONE.
     */
    public static Currency asEnum(String currency) {
        if (StringUtils.isBlank(currency)) {
            return NONE;
        }
        try {
            return Currency.valueOf(currency.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException ignore) {
            return NONE;
        }
    }
}
