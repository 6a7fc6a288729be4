package com.elterix.common.exception;

/**
 * A failed SDK job, with the result code it reports.
 */
public class SnowballException extends Exception {
    private final int code;

    public SnowballException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
