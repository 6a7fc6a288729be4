/*
 * Receives either a request's parsed result or its error code and message.
 */
package com.elterix.net;

public interface ResultListener<T> {
    void onSuccess(T response);

    void onFailure(int code, String error);
}
