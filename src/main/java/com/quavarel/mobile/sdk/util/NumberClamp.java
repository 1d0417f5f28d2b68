package com.quavarel.mobile.sdk.util;

/**
 * 参数范围限定与检查。
 */
public final class NumberClamp {

    private NumberClamp() {
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Throws NullPointerException with the given message when the object is null.
     */
    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
