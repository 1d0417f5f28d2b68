/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.tools;

import android.content.Context;

/** The SDK's saved login settings. */
public class LoginConfig {
    private static final String PREFS = "yzx_login_config";

    /** Saves the current call's kind (0 when there is no call). */
    public static void saveCurrentCall(Context context, int call) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("current_call", call).apply();
    }
}
