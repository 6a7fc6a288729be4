/*
 * Builds a POST request whose body is either a JSON entity or a form built from the parameter map,
 * and adds any headers from the request parameters.
 */
package com.elterix.net.request;

import android.text.TextUtils;
import android.util.Log;

import com.elterix.net.JsonUtils;
import com.elterix.net.RequestEntityParams;
import com.elterix.net.RequestParams;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 描述功能： PostRequestor
 */
public final class PostRequestor extends BaseRequestor {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");


    /**
     * Set only by the entity constructor; its presence decides whether the body is JSON.
     */
    private RequestEntityParams entityParams;

    public PostRequestor(RequestParams params) {
        super(params);
    }

    public PostRequestor(RequestEntityParams entityParams) {
        super(entityParams);
        this.entityParams = entityParams;
    }

    public final Request buildRequest() {
        // An empty or null URL throws before any body is built.
        if (TextUtils.isEmpty(getUrl())) throw new IllegalArgumentException("request url can't be empty or null!");
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (getParams() != null) {
            // The parameter map is cast to a HashMap of strings. Entries with empty or null keys
            // are left out of the form.
            for (Map.Entry<String, String> entry : ((HashMap<String, String>) getParams()).entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()))
                    builder.add(entry.getKey(), entry.getValue());
            }
        }

        RequestBody formEncodingBuilder;
        // A non-null entity wins: the JSON body replaces the form, and any form fields built above
        // are dropped.
        if (entityParams != null && entityParams.getEntityParams() != null) {
            String entityParamsJson = JsonUtils.toJson(entityParams.getEntityParams());
            Log.d("PostRequestor", "request entity params:" + entityParamsJson);
            formEncodingBuilder = RequestBody.create(JSON_MEDIA_TYPE, entityParamsJson);
        } else {
            formEncodingBuilder = builder.build();
        }

        Request.Builder requestBuilder = new Request.Builder();
        //设置header
        if (getRequestParams() != null) {
            RequestParams requestParams = getRequestParams();
            if (requestParams.getHeaders() != null) {
                Set<Map.Entry<String, String>> entries = requestParams.getHeaders().entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    // Headers are added with addHeader, so each map entry becomes one header line
                    // on the request.
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }

        requestBuilder.url(getUrl()).post(formEncodingBuilder);
        if (getTag() != null)
            requestBuilder.tag(getTag());
        return requestBuilder.build();
    }

}
