package co.fenlafen.android.util;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Country names and codes.
 */
public class LocationUtils {
    /**
     * The country's name in English (as in R.array.country_names); "" for none.
     */
    public static String getCountryName(Context context, @Nullable String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) return "";
        return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
    }

    /**
     * The code of the country named (in English); null when none matches.
     */
    @Nullable
    public static String getCountryCode(Context context, String countryName) {
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(countryName.trim())) {
                return code;
            }
        }
        return null;
    }
}
