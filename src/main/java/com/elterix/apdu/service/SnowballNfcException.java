/*
 * Wraps a failed channel operation, either by message or by cause.
 */
package com.elterix.apdu.service;

public class SnowballNfcException extends Exception {
    public SnowballNfcException(String msg) {
        super(msg);
    }

    public SnowballNfcException(Throwable cause) {
        super(cause);
    }
}
