/*
 * Holds the URL, parameter map and tag that the concrete requestors read when they build an OkHttp
 * request.
 */
package com.elterix.net.request;

import com.elterix.net.RequestParams;

import java.util.Map;

/**
 * 描述功能： 网络请求工具BaseRequestor
 */
public abstract class BaseRequestor {

    private Map params;

    private String url;

    private Object tag;

    private RequestParams requestParams;

    /**
     * With this constructor a null tag falls back to the URL, and getRequestParams later returns
     * the given object. The three-argument constructor keeps a null tag and leaves requestParams
     * null.
     */
    public BaseRequestor(RequestParams requestParams) {
        this(requestParams.getUrl(), requestParams.getParams(),
                requestParams.getTag());
        this.requestParams = requestParams;
        if (requestParams.getTag() == null)
            tag = requestParams.getUrl();
    }

    public BaseRequestor(String url, Map params, Object tag) {
        this.url = url;
        this.tag = tag;
        this.params = params;
    }

    public final RequestParams getRequestParams() {
        return requestParams;
    }

    public final String getUrl() {
        return url;
    }

    public final Object getTag() {
        return tag;
    }

    public final Map getParams() {
        return params;
    }

}
