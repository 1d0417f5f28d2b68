/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.tools;

import android.content.Context;

/** The SDK's camera window over an outgoing video call; the camera is a device, so it is a flag. */
public class CameraWindow {
    private static boolean showing;

    public static void show(Context context) {
        showing = true;
    }

    public static void dismiss() {
        showing = false;
    }

    public static boolean isShowing() {
        return showing;
    }
}
