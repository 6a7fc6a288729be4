/*
 * Bridges OkHttp's background callbacks to listener methods on the main thread. OkHttp calls
 * onFailure or onResponse on its own thread. onResponse runs the parser there, and both post a
 * SUCCESS or FAILURE message to a ResponseHandler bound to the main looper, which unpacks it and
 * calls the subclass's onSuccess, onFailure or onProgress. Progress arrives as PROGRESS messages
 * posted to the same handler by code that obtained it through getHandler. Each constructor creates
 * the handler, and because it is tied to the main looper explicitly it can be built on any thread.
 */
package com.elterix.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elterix.net.parser.FileOutputParser;
import com.elterix.net.parser.IResponseParser;
import com.elterix.net.parser.StringParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * OkHttp callback that parses the response and delivers the result,
 * the failure or the progress on the main thread
 */
public abstract class ResponseCallback<T> implements ResultListener<T>, Callback {
    private final static int SUCCESS = 0X01;
    private final static int FAILURE = 0X02;
    /**
     * Public so that code outside this class can post progress with obj set to a long array of
     * {current, total}.
     */
    public final static int PROGRESS = 0X03;
    private ResponseHandler<T> handler;
    private IResponseParser<T> parser;

    /**
     * constructor,default string parser
     */
    public ResponseCallback() {
        handler = new ResponseHandler<>(this);
        // The cast is unchecked, so T has to match what StringParser produces.
        parser = (IResponseParser<T>) new StringParser();
    }

    /**
     * constructor
     * for download file
     *
     * @param fileDir
     * @param fileName
     */
    public ResponseCallback(String fileDir, String fileName) {
        handler = new ResponseHandler<>(this);
        // The handler is created first because the file parser receives it, which lets the parser
        // post PROGRESS messages while it writes.
        parser = (IResponseParser<T>) new FileOutputParser(fileName, fileDir, handler);
    }

    /**
     * constructor
     *
     * @param parser
     */
    public ResponseCallback(IResponseParser<T> parser) {
        // Unlike the other constructors, this one rejects a missing parser immediately.
        if (parser == null) {
            throw new IllegalArgumentException("Respnose Parser can't be null");
        }
        this.parser = parser;
        handler = new ResponseHandler<>(this);
    }

    public final Handler getHandler() {
        return handler;
    }

    /**
     * upload/download progress
     *
     * @param total
     * @param current
     */
    public void onProgress(long total, long current) {
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // Network failures carry code -1, which keeps them apart from HTTP status codes.
        handler.sendMessage(handler.obtainMessage(FAILURE, new ResponseError(-1,
                "IOException:" + e.getMessage())));
    }

    @Override
    public void onResponse(Response response) {
        if (response.isSuccessful()) {
            T data = null;
            try {
                // Parsing runs on OkHttp's thread, so the main thread never waits on it. Any
                // exception becomes a FAILURE carrying the HTTP status; for example, a 200 with a
                // body the parser rejects is reported as code 200.
                data = parser.parse(response);
                handler.sendMessage(handler.obtainMessage(SUCCESS, data));
            } catch (Exception e) {
                handler.sendMessage(handler.obtainMessage(FAILURE, new ResponseError(response
                        .code(), e.getMessage())));
            }
        } else {
            // A non-2xx status, for example 404, is reported with that code and the status line's
            // reason phrase.
            handler.sendMessage(handler.obtainMessage(FAILURE, new ResponseError(response.code
                    (), response.message())));
        }
    }

    static final class ResponseHandler<T> extends Handler {
        private ResponseCallback<T> callback;

        public ResponseHandler(ResponseCallback<T> callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS: {
                    // The cast is unchecked, and a null result from the parser is delivered as
                    // null.
                    T response = (T) msg.obj;
                    if (callback != null) {
                        callback.onSuccess(response);
                    } else {
                        Log.d("ResultCallback", "resultcallback success is null!");
                    }
                    break;
                }
                case FAILURE: {
                    ResponseError result = (ResponseError) msg.obj;
                    if (callback != null) {
                        callback.onFailure(result.getCode(), result.getMessage());
                    } else {
                        Log.d("ResultCallback", "resultcallback success is null!");
                    }
                    break;
                }
                case PROGRESS:
                    long[] result = (long[]) msg.obj;
                    if (callback != null) {
                        // The array holds current at index 0 and total at index 1, so the two are
                        // swapped to match onProgress(total, current).
                        callback.onProgress(result[1], result[0]);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
