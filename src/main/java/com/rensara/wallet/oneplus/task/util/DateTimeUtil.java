/*
 * Formats dates in the China locale with a fresh SimpleDateFormat on every call, so no formatter
 * is shared between threads.
 */
package com.rensara.wallet.oneplus.task.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    public static String currentDateString(String pattern) {
        return format(new Date(), pattern);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
