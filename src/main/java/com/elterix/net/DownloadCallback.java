/*
 * Forwards the outcome and progress of a file download to an optional listener. The superclass
 * constructor that takes a directory and file name parses the response with a FileOutputParser
 * built from them and from this callback's handler, and a String is delivered on success. A null
 * listener drops every event.
 */
package com.elterix.net;

final class DownloadCallback extends ResponseCallback<String> {

    public DownloadCallback(final RequestManager manager, final String fileDir, final String fileName,
                            final OnFileResponseListener listener) {
        super(fileDir, fileName);
        this.manager = manager;
        this.listener = listener;
    }

    public final void onFailure(int code, String error) {
        if (listener != null) {
            listener.onFailure(code, error);
        }
    }

    public final void onProgress(long total, long current) {
        if (listener != null) {
            listener.onProgress(total, current);
        }
    }

    public final void onSuccess(String path) {
        if (listener != null) {
            listener.onSuccess(path);
        }
    }

    final OnFileResponseListener listener;
    final RequestManager manager;
}
