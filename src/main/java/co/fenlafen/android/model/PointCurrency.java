package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Point currencies of rewards and accounts.
 */
public enum PointCurrency {
    NONE, POINT, UNKNOWN;

    /**
     * Null or empty input gives NONE, an unknown name UNKNOWN.
     */
    public static PointCurrency asEnum(String currency) {
        if (StringUtils.isBlank(currency)) {
            return NONE;
        }
        try {
            return PointCurrency.valueOf(currency.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException ignore) {
            return UNKNOWN;
        }
    }

    public boolean isValid() {
        return this != NONE && this != UNKNOWN;
    }
}
