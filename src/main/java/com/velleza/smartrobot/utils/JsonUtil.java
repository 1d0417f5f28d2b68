/*
 * Reflection and Gson helpers: building accessor names, finding a method by name, telling simple
 * value types apart, turning arrays into lists, and converting between objects and JSON through
 * one shared Gson instance.
 */
package com.velleza.smartrobot.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class JsonUtil {
    /**
     * Gson instances are safe to share between threads, so one is reused for every call.
     */
    private static final Gson gson = new Gson();

    /**
     * The accessor of a field: ("name", "get") gives "getName".
     */
    public static String methodName(String field, String prefix) {
        // A null or empty field gives just the prefix.
        if (field == null || field.isEmpty()) return prefix;
        return prefix + Character.toUpperCase(field.charAt(0)) + field.substring(1);
    }

    public static boolean hasMethod(Method[] methods, String name) {
        for (Method m : methods) {
            // Only the name is compared, so any overload with that name counts.
            if (m.getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * Primitives, their boxes, String and Date.
     */
    public static boolean isSimpleType(Class<?> clz) {
        // Number covers boxes such as Integer and Long, and also other Number subclasses such as
        // BigDecimal.
        return clz.isPrimitive() || Number.class.isAssignableFrom(clz) || clz == Boolean.class
                || clz == Character.class || clz == String.class || clz == Date.class;
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    /**
     * The elements of a primitive array as a list; with unsigned, bytes become 0..255.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toList(Object array, Class<T> clz, boolean unsigned) {
        List<T> list = new ArrayList<>();
        // Array.getLength throws IllegalArgumentException when array is not an array; object
        // arrays are read as well as primitive ones.
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            Object v = Array.get(array, i);
            // With unsigned, byte -1 becomes the Integer 255; other elements are added unchanged.
            if (unsigned && v instanceof Byte) v = ((Byte) v) & 0xFF;
            list.add((T) v);
        }
        return list;
    }

    /**
     * JSON text as a container (e.g. ArrayList) of element.
     */
    public static Object fromJson(String json, Class<?> container, Class<?> element) {
        if (json == null) return null;
        // getParameterized builds the generic type, such as an ArrayList of some class, so Gson
        // creates elements of that class instead of generic maps.
        return gson.fromJson(json, TypeToken.getParameterized(container, element).getType());
    }

    public static <T> T fromJson(JSONObject json, Class<T> clz) {
        // The JSONObject is written back to text and parsed again by Gson.
        return json == null ? null : gson.fromJson(json.toString(), clz);
    }
}
