package com.quavarel.mobile.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 宿主应用的版本、运行环境与网卡地址。
 */
public final class AppInfo {

    /**
     * Meta-data key in the host's manifest naming its environment: "dev", "test" or "release".
     */
    public static final String META_APP_ENV = "CY_APP_ENV";

    private AppInfo() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Never null: "release" unless the manifest says otherwise.
     */
    public static String getAppEnv(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null && meta.getString(META_APP_ENV) != null) {
                return meta.getString(META_APP_ENV);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        return "release";
    }

    public static String getMacAddress(Context context, String defaultValue) {
        String mac = UserAgentUtil.getMacAddress(context);
        return mac == null || mac.length() == 0 ? defaultValue : mac;
    }
}
