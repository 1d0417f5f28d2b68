/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzxtcp.tools;

import android.util.Log;

/** The SDK's log, written to the Android log. */
public class CustomLog {
    private static final String TAG = "CustomLog";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
