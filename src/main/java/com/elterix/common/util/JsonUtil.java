package com.elterix.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * JSON through Gson; text that can't be read gives null.
 */
public class JsonUtil {
    private static final JsonUtil instance = new JsonUtil();
    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return instance;
    }

    public String serializeObject(Object object) {
        return gson.toJson(object);
    }

    /** the object as a JSON tree, whose toString is its JSON */
    public JsonElement serializeObjectJson(Object object) {
        return gson.toJsonTree(object);
    }

    public <T> T deSerializeString(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
