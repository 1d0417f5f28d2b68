/*
 * Stand-in for Tencent Bugly's upgrade module (not served; an upgrade service): only the members
 * this app calls. The settings are kept as given; no upgrade is ever offered, so a check finds
 * nothing. Checks are counted.
 */
package com.tencent.bugly.beta;

import android.content.Context;

import java.io.File;

public class Beta {
    public static boolean autoInit = true;
    public static boolean autoCheckUpgrade = true;
    public static long upgradeCheckPeriod;
    public static int largeIconId;
    public static int smallIconId;
    public static boolean showInterruptedStrategy;
    public static boolean enableNotification;
    public static boolean autoDownloadOnWifi;
    public static boolean canShowApkInfo;
    public static boolean enableHotfix;
    public static File storageDir;

    static boolean initialised;
    static int checks;

    public static synchronized void init(Context context, boolean debug) {
        initialised = true;
    }

    public static void checkUpgrade() {
        checkUpgrade(true, false);
    }

    /** Looks for an upgrade; there never is one. */
    public static synchronized void checkUpgrade(boolean manual, boolean silent) {
        checks++;
    }
}
