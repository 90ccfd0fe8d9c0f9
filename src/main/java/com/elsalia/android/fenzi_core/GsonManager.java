/*
 * Shares one Gson instance for converting objects to and from JSON. JsonSyntaxException, which
 * malformed text raises, is a JsonParseException, so a parse failure comes back as null and
 * callers must check for null.
 */
package com.elsalia.android.fenzi_core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonManager {

    private static final Gson GSON = new Gson();

    /**
     * Null when the text is not JSON of that type.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
