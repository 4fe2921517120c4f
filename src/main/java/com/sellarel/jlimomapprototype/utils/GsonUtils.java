/*
 * Keeps one shared Gson instance and uses it for every conversion to and from JSON strings.
 */
package com.sellarel.jlimomapprototype.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toGsonString(Object object) {
        return gson.toJson(object);
    }
}
