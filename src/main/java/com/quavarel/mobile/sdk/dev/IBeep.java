/*
 * Declares a single method, beep, which takes a BrandCallback.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.callback.BrandCallback;

/**
 * 可以发出提示音（用于找到设备）的设备
 */
public interface IBeep {

    void beep(BrandCallback callback);
}
