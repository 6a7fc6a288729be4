package com.elterix.net;

/**
 * Result of a file upload or download, delivered on the main thread: the response body (upload)
 * or the saved file's absolute path (download), a failure, or the progress in bytes.
 */
public interface OnFileResponseListener {
    void onSuccess(String s);

    void onFailure(int code, String error);

    void onProgress(long total, long current);
}
