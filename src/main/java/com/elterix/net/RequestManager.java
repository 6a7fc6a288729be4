/*
 * Owns one process-wide OkHttp client and turns request parameters into queued or blocking HTTP
 * calls. Callers get the instance from getInstance, may install certificates, then call get, post,
 * uploadFiles or downFile. Each of these builds an OkHttp request through a requestor and enqueues
 * it with a ResponseCallback subclass, whose handler delivers the result on the main thread.
 * syncPost builds a form POST itself and blocks until the response arrives, and cancle removes
 * calls by tag from a background task. All calls share the client's timeouts, cookies and SSL
 * socket factory, so changing any of these affects every later request.
 */
package com.elterix.net;

import android.text.TextUtils;
import android.util.Log;

import com.elterix.net.request.FileEntry;
import com.elterix.net.request.FileUploadRequestor;
import com.elterix.net.request.GetRequestor;
import com.elterix.net.request.PostRequestor;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public final class RequestManager {
    public static final String TAG = "RequestManager";

    /**
     * shared OkHttp client that executes all requests
     */
    OkHttpClient mOkHttpClient;
    /**
     * Volatile so that double-checked locking in getInstance never publishes a reference before
     * construction has finished.
     */
    private static volatile RequestManager mInstance;
    private static final Object mLock = new Object();

    /**
     * constructor
     */
    RequestManager() {
        mOkHttpClient = new OkHttpClient();
        // Connecting, reading and writing each wait at most ten seconds before the call fails with
        // an IOException.
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
        //support custom cookie
        mOkHttpClient.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        // This runs last so that the client already exists when its socket factory is replaced.
        setEmptyCert();
    }

    /**
     * get singleton RequestManager
     *
     * @return
     */
    public static RequestManager getInstance() {
        // The unsynchronized first check skips the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new RequestManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * <p>
     * add https certificate
     * </p>
     */
    public final void setCertificates(InputStream... certificates) {
        // Each call builds a new factory and replaces the client's current one, so certificates
        // from an earlier call are no longer trusted. The given streams are closed during the
        // call.
        new CertificateConfigurator(mOkHttpClient)
                .installCertificates(certificates);
    }

    /**
     * use the platform's default certificate validation
     */
    private void setEmptyCert() {
        // The configurator is used only to reach the same client, and nothing it builds is
        // involved.
        CertificateConfigurator certificateConfigurator = new CertificateConfigurator(mOkHttpClient);
        SSLContext sslcontext;
        try {
            sslcontext = SSLContext.getInstance("SSL");
            // Null trust managers make the context use the platform's default ones, so this
            // installs default certificate validation.
            sslcontext.init(null, null, new SecureRandom());
            certificateConfigurator.client
                    .setSslSocketFactory(sslcontext.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * enqueue a request on the OkHttp client
     *
     * @param request
     */
    final void addRequest(final Request request, final ResponseCallback callback) {
        Log.v(TAG, "request url:" + request);
        // enqueue runs the call on OkHttp's own threads and returns at once. The callback's
        // handler then moves the outcome to the main thread.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * This either returns true or throws, so a null params object or an empty URL reaches the
     * caller as an IllegalArgumentException before anything is queued.
     */
    private boolean validateParams(RequestParams params) {
        if (params == null) {
            throw new IllegalArgumentException("params can't be empty,at last has a url");
        }
        if (TextUtils.isEmpty(params.getUrl())) {
            throw new IllegalArgumentException("request url can't be empty");
        }
        return true;
    }

    /**
     * get request
     *
     * @param params
     * @param listener
     */
    public final <T> void get(RequestParams params, OnResponseListener<T> listener) {
        if (validateParams(params)) {
            GetRequestor requestor = new GetRequestor(params);
            Log.v(TAG, "new get request:" + params.toString());
            // The parser from params decides the type T delivered to the listener. A null parser
            // makes the callback constructor throw IllegalArgumentException.
            ResponseCallback<T> callback = new GetCallback(this, params.getParser(), listener);
            addRequest(requestor.buildRequest(), callback);
        }
    }

    /**
     * post request
     *
     * @param params
     * @param listener
     */
    public final <T> void post(RequestParams params, final OnResponseListener<T> listener) {
        if (validateParams(params)) {
            PostRequestor requestor = new PostRequestor(params);
            Log.v(TAG, "new post request:" + params.toString());
            // This is the same flow as get, except that PostRequestor builds the request body from
            // params.
            ResponseCallback<T> callback = new PostCallback(this, params.getParser(), listener);
            addRequest(requestor.buildRequest(), callback);
        }
    }

    /**
     * post request
     *
     * @param params
     * @param listener
     */
    public final <T> void post(RequestEntityParams params, final OnResponseListener<T> listener) {
        // Java picks this overload over the RequestParams one when the argument's static type is
        // RequestEntityParams.
        if (validateParams(params)) {
            PostRequestor requestor = new PostRequestor(params);
            Log.v(TAG, "request-params:" + params.toString());
            ResponseCallback<T> callback = new EntityPostCallback(this, params.getParser(), listener);
            addRequest(requestor.buildRequest(), callback);
        }
    }

    /**
     * sync post request
     *
     * @param params
     * @return response string
     */
    public final String syncPost(RequestParams params) {
        // The result stays empty when the server answers with a non-2xx status or the call throws
        // IOException, so an empty result can't be told apart from an empty body.
        String result = "";
        if (!validateParams(params)) {
            throw new IllegalArgumentException("params invalidate");
        }
        // Entries whose key is null or empty are skipped, and values are added as they are.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params.getParams() != null) {
            for (Map.Entry<String, String> pair : (Set<Map.Entry<String, String>>) params.getParams().entrySet()) {
                if (!TextUtils.isEmpty(pair.getKey())) {
                    builder.add(pair.getKey(), pair.getValue());
                }
            }
        }
        RequestBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        if (params.getHeaders() != null) {
            //add headers
            for (Map.Entry<String, String> header : (Set<Map.Entry<String, String>>) params.getHeaders().entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
        //url and build
        requestBuilder.url(params.getUrl()).post(requestBody);
        Log.v(TAG, "new sync post request:" + params.toString());
        try {
            Response response = mOkHttpClient.newCall(requestBuilder.build()).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it.
                result = response.body().string();
            } else {
                // Closing the unread body frees the connection for reuse.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * cancel request by tag
     *
     * @param tag
     */
    public final void cancle(final Object tag) {
        // The client's cancel runs inside an AsyncTask rather than on the calling thread.
        new CancelTask(this).execute(tag);
    }

    /**
     * upload multi files
     *
     * @param tag
     * @param url
     * @param files
     * @param listener
     */
    public final void uploadFiles(Object tag, String url, FileEntry[] files, OnFileResponseListener listener) {
        // The upload callback uses the default string parser. Its handler is given to the
        // requestor, which can post PROGRESS messages through it to reach onProgress on the main
        // thread.
        ResponseCallback<String> callback = new UploadCallback(this, listener);
        FileUploadRequestor requestor = new FileUploadRequestor(url, files, tag, callback.getHandler());
        addRequest(requestor.buildRequest(), callback);
    }

    public final void downFile(Object tag, String url, String path, String fileName, OnFileResponseListener listener) {
        // This is a plain GET by url and tag. The DownloadCallback's file parser decides what is
        // delivered.
        GetRequestor requestor = new GetRequestor(url, tag);
        ResponseCallback<String> callback = new DownloadCallback(this, path, fileName, listener);
        addRequest(requestor.buildRequest(), callback);
    }
}
