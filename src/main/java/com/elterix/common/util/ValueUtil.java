package com.elterix.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValueUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** 0 when the text is no number */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 0 when the text is no number */
    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** a time the secure element gives (yyyyMMddHHmmss) as yy-MM-dd HH:mm:ss; now when it gives none */
    public static String getNowDate(String seTime) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(seTime);
        } catch (ParseException e) {
            // no time from the card
        }
        return new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /** a mainland mobile number: 11 digits starting with 13 to 19 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9][0-9]{9}");
    }
}
