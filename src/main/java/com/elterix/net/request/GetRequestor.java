/*
 * Builds a GET request by appending the parameter map to the URL as an encoded query string.
 */
package com.elterix.net.request;

import android.net.Uri;
import android.text.TextUtils;

import com.elterix.net.RequestParams;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 描述功能： GetRequestor
 */
public final class GetRequestor extends BaseRequestor {

    public GetRequestor(RequestParams requestParams) {
        super(requestParams);
    }

    public GetRequestor(String url, Object tag) {
        super(url, null, tag);
    }

    public final Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();
        // An empty or null URL throws here, before any query string is built.
        if (TextUtils.isEmpty(getUrl())) throw new IllegalArgumentException("request url can't be empty or null!");
        StringBuilder url = new StringBuilder();
        url.append(getUrl());
        if (getParams() != null) {
            // The question mark is appended whenever a map is present, so an empty map leaves the
            // URL ending in ?.
            url.append("?");
            HashMap<String, String> params = (HashMap) getParams();
            final Set<Map.Entry<String, String>> entrys = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
            int size = params.size(), i = 1;
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                // Keys and values are URL-encoded. Pair order follows the map's iteration order.
                url.append(Uri.encode(next.getKey()) + "=" + Uri.encode(next.getValue()));
                // The separator goes between pairs only: with three entries, i runs from 1 to 3
                // and & follows the first two.
                if (i != size) url.append("&");
                i++;
            }
        }
        requestBuilder.url(url.toString());
        if (getTag() != null) requestBuilder.tag(getTag());
        return requestBuilder.build();
    }
}
