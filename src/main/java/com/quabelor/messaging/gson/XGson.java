/*
 * Static JSON helpers sharing one Gson instance, built once when the class loads, whose Date
 * fields go through UtcDateTypeAdapter. toDate calls the adapter's static parse directly instead
 * of going through Gson.
 */
package com.quabelor.messaging.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public abstract class XGson {
    /**
     * Gson instances are thread-safe, so this single instance serves all callers.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new UtcDateTypeAdapter())
            .create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static Date toDate(String string) throws ParseException {
        return UtcDateTypeAdapter.parse(string);
    }

    public static <T> T fromJson(String string, Class<T> classOfT) throws JsonSyntaxException {
        return GSON.fromJson(string, classOfT);
    }

    public static <T> T fromJson(String string, Type type) throws JsonSyntaxException {
        return GSON.fromJson(string, type);
    }
}
