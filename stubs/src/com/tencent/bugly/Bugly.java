/*
 * Stand-in for Tencent Bugly (not served; a crash-report and upgrade service): only the members
 * this app calls. Nothing is reported anywhere; init is recorded.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    static String appId;
    static boolean debug;

    public static synchronized void init(Context context, String appId, boolean debug) {
        Bugly.appId = appId;
        Bugly.debug = debug;
    }
}
