package com.elterix.net.parser;

import android.util.Log;

import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 描述功能： StringParser规则
 */
public final class StringParser implements IResponseParser<String> {

    @Override
    public final String parse(Response resp) {
        String json = null;
        try {
            // Reads the whole body into memory. A read failure is thrown, so it reaches onFailure.
            json = resp.body().string();
            Log.i("StringParser", "response data--->" + json);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return json;
    }
}
