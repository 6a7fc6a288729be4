/*
 * Rewrites a RequestParams so the server receives its payload as one string under the key
 * requestParam. wrapParams folds the existing key/value pairs into JSON object text, while
 * wrapParamsContainArray and wrapParamsContainEntity store a caller-supplied object serialized by
 * JsonUtil. Each method changes and returns the same RequestParams, and each sets a StringParser
 * only when no parser is present.
 */
package com.rensara.wallet.oneplus.task.http;

import android.text.TextUtils;

import com.elterix.common.util.JsonUtil;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RequestParamsWrapper {
    /**
     * Key that holds the whole folded payload in the outgoing params map.
     */
    public static final String SERVER_REQUEST_PARAM = "requestParam";

    /**
     * Folds all current params into a single JSON-like string stored under
     * {@link #SERVER_REQUEST_PARAM}.
     */
    public static RequestParams<String> wrapParams(RequestParams<String> reqParams) {
        HashMap<String, String> params = reqParams.getParams();
        if (params != null) {
            StringBuilder sbPrams = new StringBuilder();
            sbPrams.append("{");
            Set<Map.Entry<String, String>> entryset = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entryset.iterator();
            int size = params.size();
            int count = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                // Keys and values are written as JSON strings, escaped. For example, {a=1, b=2}
                // becomes {"a":"1","b":"2"}, in HashMap iteration order.
                sbPrams.append(new JsonPrimitive(String.valueOf(item.getKey())))
                        .append(":")
                        .append(new JsonPrimitive(String.valueOf(item.getValue())));
                // A comma follows every entry but the last: with three entries, commas are added
                // when count is 0 and 1, not 2.
                if (count < size - 1) {
                    sbPrams.append(",");
                }
                count++;
            }
            sbPrams.append("}");
            // The original entries are removed, so the map ends up holding only requestParam; an
            // empty map still yields {} under that key.
            params.clear();
            params.put(SERVER_REQUEST_PARAM, sbPrams.toString());
            reqParams.setParams(params);
        }
        if (reqParams.getParser() == null) {
            reqParams.setParser(new StringParser());
        }

        return reqParams;
    }

    /**
     * Processes a request with any data type, transforming it to JSON style.
     */
    public static <T> RequestParams<String> wrapParamsContainArray(
            RequestParams<String> reqParams, T params) {

        // Unlike wrapParams, existing entries are kept and requestParam is added or overwritten; a
        // null map is replaced by a new one that is set back on the request.
        HashMap<String, String> map = reqParams.getParams();

        if (map == null) {
            map = new HashMap<String, String>();
        }
        if (params != null) {
            String paramString = JsonUtil.getInstance().serializeObject(params);
            // An empty serialization adds nothing, so any earlier requestParam value stays in
            // place.
            if (!TextUtils.isEmpty(paramString)) {
                map.put(SERVER_REQUEST_PARAM, paramString);
            }
        }

        if (reqParams.getParser() == null) {
            reqParams.setParser(new StringParser());
        }

        reqParams.setParams(map);

        return reqParams;
    }

    /**
     * 对于object参数
     */
    public static <T> RequestParams<String> wrapParamsContainEntity(
            RequestParams<String> reqParams, T params) {
        return wrapParamsContainArray(reqParams, params);
    }

}
