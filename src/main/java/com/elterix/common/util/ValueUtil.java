package com.elterix.common.util;

public class ValueUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
