/*
 * Static helpers over one shared Gson instance; the Class overloads suit plain types, and the Type
 * overloads suit generic ones such as a list type built with a TypeToken.
 */
package com.meldalor.sdk.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

@SuppressWarnings({"WeakerAccess", "unused"})
public class JsonSerializer {

    private static final Gson gson = new Gson();

    public static String serialize(@NonNull Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T deserialize(Class<T> clazz, String json, T defaultValue) {
        // TextUtils.isEmpty is true for both null and "", so either returns defaultValue; a
        // whitespace-only string still goes to Gson.
        return !TextUtils.isEmpty(json) ? gson.fromJson(json, clazz) : defaultValue;
    }

    public static <T> T deserialize(Type type, String json, T defaultValue) {
        return !TextUtils.isEmpty(json) ? gson.<T>fromJson(json, type) : defaultValue;
    }

    public static <T> T deserializeOrThrow(Class<T> clazz, String json) {
        // Null or empty input fails fast here instead of reaching Gson.
        if (TextUtils.isEmpty(json)) throw new IllegalArgumentException("Empty string cannot be deserialized");
        return gson.fromJson(json, clazz);
    }

    public static <T> T deserializeOrThrow(Type type, String json) {
        if (TextUtils.isEmpty(json)) throw new IllegalArgumentException("Empty string cannot be deserialized");
        return gson.fromJson(json, type);
    }
}
