package com.quavarel.mobile.sdk;

/**
 * 云端返回码的分类。
 */
public final class RetCodeUtil {

    /** 设备离线 */
    public static final int DEVICE_OFFLINE = 120;
    /** 家庭主机（HUB）离线 */
    public static final int HUB_OFFLINE = 121;

    private RetCodeUtil() {
    }

    /**
     * Whether the code says the device could not be reached through the hub.
     */
    public static boolean isOfflineCode(int code) {
        return code == DEVICE_OFFLINE || code == HUB_OFFLINE;
    }
}
