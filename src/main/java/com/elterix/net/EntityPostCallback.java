/*
 * Passes the parsed result, or the failure, of a POST built from RequestEntityParams to an
 * optional listener on the main thread. The given parser must not be null. The manager reference
 * is only stored.
 */
package com.elterix.net;

import com.elterix.net.parser.IResponseParser;

final class EntityPostCallback<T> extends ResponseCallback<T> {
    public EntityPostCallback(final RequestManager manager, final IResponseParser<T> parser, final OnResponseListener<T> listener) {
        super(parser);
        this.manager = manager;
        this.listener = listener;
    }

    public final void onFailure(int code, String error) {
        if (listener != null) {
            listener.onFailure(code, error);
        }
    }

    public final void onSuccess(T response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    final OnResponseListener<T> listener;

    final RequestManager manager;
}
