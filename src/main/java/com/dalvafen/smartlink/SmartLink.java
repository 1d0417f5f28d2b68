/*
 * Declares a single native method, quitsmartLink, whose body lives in native code.
 */
package com.dalvafen.smartlink;

public class SmartLink {

    public native void quitsmartLink();
}
