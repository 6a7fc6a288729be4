/*
 * Forwards an upload's outcome and progress to an optional listener. The no-argument superclass
 * constructor is used, so the response is parsed by StringParser and arrives as a string. A null
 * listener drops every event.
 */
package com.elterix.net;

final class UploadCallback extends ResponseCallback<String> {
    public UploadCallback(final RequestManager manager, final OnFileResponseListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public final void onFailure(int code, final String error) {
        if (listener != null) {
            listener.onFailure(code, error);
        }
    }

    public final void onProgress(long total, long current) {
        if (listener != null) {
            listener.onProgress(total, current);
        }
    }

    public final void onSuccess(String response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    final OnFileResponseListener listener;
    final RequestManager manager;
}
