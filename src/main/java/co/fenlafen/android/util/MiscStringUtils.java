package co.fenlafen.android.util;

import java.util.Collection;

/**
 * String helpers.
 */
public class MiscStringUtils {
    /**
     * The string values of the items joined by the separator; "" for null.
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (Object item : items) {
            if (result.length() > 0) result.append(separator);
            result.append(item);
        }
        return result.toString();
    }
}
