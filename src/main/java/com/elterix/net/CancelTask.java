/*
 * Cancels, on a background thread, every call on the manager's shared OkHttp client tagged with
 * the first argument, ignoring any further arguments.
 */
package com.elterix.net;

import android.os.AsyncTask;

final class CancelTask extends AsyncTask<Object, Void, Void> {
    public CancelTask(final RequestManager manager) {
        this.manager = manager;
    }

    protected final Void doInBackground(Object... tags) {
        if (tags.length > 0) {
            manager.mOkHttpClient.cancel(tags[0]);
        }
        return null;
    }

    final RequestManager manager;
}
