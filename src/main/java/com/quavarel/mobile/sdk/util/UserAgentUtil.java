/*
 * Gathers build, display, storage, telephony and Wi-Fi facts for crash reports and the upload
 * User-Agent, straight from Android system services and Build constants. The telephony and MAC
 * getters return "" instead of null, and the telephony ones also turn a missing-permission
 * SecurityException into "".
 */
package com.quavarel.mobile.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备与系统信息，用于崩溃报告与上传时的 User-Agent。
 * <p>电话相关信息需要 READ_PHONE_STATE 权限，没有权限时为空字符串。</p>
 */
public final class UserAgentUtil {

    private UserAgentUtil() {
    }

    public static boolean isSdCardAvailable() {
        // Only a read-write mount counts; a read-only card gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    private static DisplayMetrics metrics(Context context) {
        // Values come from the current resources configuration, so height and width follow the
        // present orientation.
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMsisdn(Context context) {
        try {
            return orEmpty(telephony(context).getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = wifi(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Empty when the Wi-Fi service or its connection info is missing, and also when the MAC
        // itself is null.
        return info == null ? "" : orEmpty(info.getMacAddress());
    }

    public static boolean isWifiOpen(Context context) {
        WifiManager wm = wifi(context);
        // True when the Wi-Fi radio is switched on, whether or not it has joined a network.
        return wm != null && wm.isWifiEnabled();
    }

    public static String getUserAgent() {
        // E.g. release 13 with manufacturer M and model X1 gives "Android 13; M X1".
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
