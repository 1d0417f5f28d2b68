/*
 * Tells whether the device maker reports itself as Lenovo, ignoring case.
 */
package com.velleza.smartrobot.utils;

import android.os.Build;

public class DeviceUtils {
    public static boolean isLenovoDevice() {
        return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
