package com.elterix.net.parser;

import com.squareup.okhttp.Response;

/**
 * 描述功能： IResponseParser
 */
public interface IResponseParser<T> {
    /**
     * Turns a response into T. The parsers here return null on failure instead of throwing.
     */
    T parse(Response resp);
}
