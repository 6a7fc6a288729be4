package com.elterix.net;

/**
 * Result of a request, delivered on the main thread: the parsed response, or the HTTP code
 * (-1 for an IOException) with its message.
 */
public interface OnResponseListener<T> {
    void onSuccess(T response);

    void onFailure(int code, String error);
}
