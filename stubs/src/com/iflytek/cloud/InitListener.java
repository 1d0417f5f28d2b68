/*
 * Stand-in for the iFlytek MSC speech SDK (not served; a speech engine): only the members this
 * app calls. Typed text stands in for speech, and spoken text is recorded.
 */
package com.iflytek.cloud;

/** Told once whether an engine could be set up; 0 means it could. */
public interface InitListener {
    void onInit(int code);
}
