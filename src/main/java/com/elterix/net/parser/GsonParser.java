package com.elterix.net.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;

/**
 * 描述功能： GsonParser, the body as JSON of the given class; a body that can't be read is thrown
 */
public final class GsonParser<T> implements IResponseParser<T> {
    private final Class<T> clazz;

    public GsonParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public final T parse(Response resp) {
        try {
            String json = resp.body().string();
            Log.i("GsonParser", "response data--->" + json);
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
