/*
 * Splits the payment answer on semicolons and keeps the text inside resultStatus={...}; empty
 * input, or no such part, leaves resultStatus null.
 */
package com.rensara.wallet.oneplus.task.util;

import android.text.TextUtils;

/**
 * A payment's answer, "resultStatus={9000};memo={...};result={...}": 9000 paid, 8000 pending,
 * 6001 cancelled.
 */
public class Result {
    public String resultStatus;

    public Result(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                // For "resultStatus={9000}" this drops 14 leading characters and 1 trailing one,
                // giving "9000".
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }
}
