/*
 * Formats and parses dates with SimpleDateFormat in the default locale, and turns the backend's
 * date strings into "yyyy-MM-dd HH:mm" text.
 */
package com.velleza.smartrobot.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String format(String pattern, Date date) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parse(String pattern, String text) {
        // A null pattern or null text also ends here as null rather than as an exception.
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String formatDateTime(Date date) {
        // A null date gives an empty string.
        return date == null ? "" : format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * A date in the backend's form ("/Date(ms)/") as date and time.
     */
    public static CharSequence formatTime(String jsonDate) {
        try {
            // The cleaned text is read as epoch milliseconds; if it is not a whole number, or a
            // NullPointerException is thrown on the way, jsonDate itself is returned.
            return formatDateTime(new Date(Long.parseLong(ApiClient.cleanJsonDate(jsonDate))));
        } catch (NumberFormatException | NullPointerException e) {
            return jsonDate;
        }
    }
}
