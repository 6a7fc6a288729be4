package com.elterix.net.parser;

import com.squareup.okhttp.Response;

/**
 * 描述功能： IResponseParser
 */
public interface IResponseParser<T> {
    /**
     * Turns a response into T. A failure is thrown, and the callback reports it as one.
     */
    T parse(Response resp);
}
