/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzxtcp.tools.tcp.packet.common;

/** Data to pass through to another user, given as text when it is sent. */
public abstract class UCSTransStock {
    public abstract String onTranslate();
}
