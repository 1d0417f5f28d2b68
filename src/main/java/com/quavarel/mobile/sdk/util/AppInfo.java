/*
 * Reads the host app's version from PackageManager, its debuggable flag and the Wi-Fi MAC, turning
 * lookup failures into defaults instead of exceptions.
 */
package com.quavarel.mobile.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 宿主应用的版本、运行环境与网卡地址。
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * Null when the package manager does not know the app's own package name; each caller maps
     * that to its own default.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A missing package and a missing versionName both give the empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Never null: "dev" for a debuggable build, else "release".
     */
    public static String getAppEnv(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "dev" : "release";
    }

    public static String getMacAddress(Context context, String defaultValue) {
        String mac = UserAgentUtil.getMacAddress(context);
        // UserAgentUtil yields "" when Wi-Fi info is unavailable, so that case also falls back to
        // defaultValue.
        return mac == null || mac.length() == 0 ? defaultValue : mac;
    }
}
