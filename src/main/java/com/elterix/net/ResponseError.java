/*
 * An immutable pair of error code and message. ResponseCallback fills the code with -1 for network
 * failures and with the HTTP status otherwise.
 */
package com.elterix.net;

public final class ResponseError {
    private int code;
    private String message;

    public ResponseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }
}
