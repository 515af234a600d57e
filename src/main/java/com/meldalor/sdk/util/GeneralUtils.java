package com.meldalor.sdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeneralUtils {

    /**
     * Returns the object, or throws a NullPointerException with the given message when it is null.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Returns the object, or throws the given exception when it is null.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T obj, @NonNull RuntimeException exception) {
        if (obj == null) {
            throw exception;
        }
        return obj;
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not.
     */
    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The object's fields, its superclasses' included, by the names Gson gives them. Static and
     * transient fields and null values are left out, as Gson leaves them out of the JSON.
     */
    @NonNull
    public static Map<String, Object> toMap(@NonNull Object obj) {
        Map<String, Object> map = new HashMap<>();
        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                        || field.isSynthetic()) {
                    continue;
                }
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                String name = serializedName == null ? field.getName() : serializedName.value();
                // A subclass field hides a superclass field of the same name, as in Java.
                if (map.containsKey(name)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(obj);
                    if (value != null) {
                        map.put(name, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /**
     * UTF-8 bytes of the characters, without going through a String.
     */
    @NonNull
    public static byte[] charsToBytes(@NonNull char[] chars) {
        ByteBuffer byteBuffer = EncryptionUtils.UTF_8.encode(CharBuffer.wrap(chars));
        return Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
    }
}
