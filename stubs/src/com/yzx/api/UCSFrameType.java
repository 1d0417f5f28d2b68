/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.api;

/** How a camera view is framed. */
public enum UCSFrameType {
    FULLSCREEN
}
