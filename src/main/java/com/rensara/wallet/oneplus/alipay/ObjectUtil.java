package com.rensara.wallet.oneplus.alipay;

import com.elterix.common.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class ObjectUtil {
    /** the object's fields as sorted "key=value&..." with the values URL-encoded */
    public static String objectToURLKeyValue(Object object) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : signedFields(object).entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /** the set fields that are not marked DontSign, by name; objects as their JSON */
    static Map<String, String> signedFields(Object object) {
        Map<String, String> fields = new TreeMap<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(DontSign.class)) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(object);
                if (value != null) {
                    fields.put(field.getName(), value instanceof String ? (String) value
                            : JsonUtil.getInstance().serializeObject(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }
}
