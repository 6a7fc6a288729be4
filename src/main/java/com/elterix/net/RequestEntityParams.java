/*
 * Request parameters that carry either a typed entity body or a form map. The entity constructor
 * passes a null map to the superclass, and the map constructor leaves the entity null, so
 * construction sets only one of the two.
 */
package com.elterix.net;

import com.elterix.net.parser.IResponseParser;

import java.util.HashMap;

public class RequestEntityParams<R, E> extends RequestParams<R> {
    private E entityParams;

    public RequestEntityParams(String tag, String url, E entityParams, IResponseParser parser) {
        super(url, tag, null, parser);
        setEntityParams(entityParams);
    }

    public RequestEntityParams(String tag, String url, HashMap<String, String> params, IResponseParser parser) {
        super(url, tag, params, parser);
    }

    public E getEntityParams() {
        return entityParams;
    }

    public void setEntityParams(E entityParams) {
        this.entityParams = entityParams;
    }
}
