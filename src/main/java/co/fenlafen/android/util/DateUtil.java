package co.fenlafen.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Date helpers.
 */
public class DateUtil {
    /** The stored form of dates, such as a date of birth. */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");

    public static boolean isValid(long time) {
        return time > 0;
    }

    /**
     * The time of day for today, else the short date and time.
     */
    public static String getShortTime(Context context, long epochMillis) {
        int flags = DateUtils.isToday(epochMillis) ? DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME;
        return DateUtils.formatDateTime(context, epochMillis, flags);
    }

    public static DateTime parseDate(String text) {
        return DATE_FORMAT.parseDateTime(text);
    }
}
