/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.api;

import com.yzxtcp.UCSManager;

public class UCSService {
    /** Whether a user is logged in to the calling service. */
    public static boolean isConnected() {
        return UCSManager.isConnected();
    }
}
