package com.quavarel.mobile.sdk.util;

/**
 * 数字解析。
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * defaultValue when the text is null or not a whole number.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
