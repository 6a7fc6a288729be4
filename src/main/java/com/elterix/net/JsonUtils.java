/*
 * Serializes an object to JSON with Gson. A String is returned unchanged, and null input or a
 * serialization error gives an empty string.
 */
package com.elterix.net;

import com.google.gson.Gson;

public final class JsonUtils {
    public static <T> String toJson(T entity) {
        if (entity != null) {
            Gson gson = new Gson();
            try {
                return entity instanceof String ? ((String) entity) : gson.toJson(entity);
            } catch (Exception e) {
            }
        }
        return "";
    }
}
