package com.branetor.chordsbook.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the database's DATETIME columns hold them.
 */
public class DateTimeUtils {

    /** Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String formattedDateString(long millis) {
        // Locale.US keeps the digits ASCII whatever the device locale. The default time zone
        // applies, so the text is local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
