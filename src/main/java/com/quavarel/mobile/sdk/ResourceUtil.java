/*
 * Reads SDK string resources through the Context that SdkManager.getContext() returns.
 */
package com.quavarel.mobile.sdk;

/**
 * SDK 资源的读取。
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static String getString(int resId) {
        return SdkManager.getContext().getString(resId);
    }
}
