/*
 * Treats null, "" and whitespace-only strings such as " \t" as empty.
 */
package com.rensara.wallet.oneplus.utils;

public class StringUtil {
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
