/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzxtcp.listener;

/** The outcome of passing data through to another user. */
public interface OnSendTransRequestListener {
    void onSuccess(String targetId, String data);

    void onError(int code, String message);
}
