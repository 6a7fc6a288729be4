package com.elterix.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class ObjectUtil {
    /**
     * Copies each field of source into the field of the same name and type of target, leaving
     * out the excluded names; a shallow copy.
     */
    public static void updateAllValueOfBean(Object target, Object source, String... excluded) {
        List<String> skip = Arrays.asList(excluded);
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field from : c.getDeclaredFields()) {
                if (Modifier.isStatic(from.getModifiers()) || skip.contains(from.getName())) {
                    continue;
                }
                try {
                    Field to = findField(target.getClass(), from.getName());
                    if (to != null && to.getType().isAssignableFrom(from.getType())) {
                        from.setAccessible(true);
                        to.setAccessible(true);
                        to.set(target, from.get(source));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Field findField(Class<?> c, String name) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
