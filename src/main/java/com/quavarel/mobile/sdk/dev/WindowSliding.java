/*
 * A DumbDevice whose only addition is the WINDOW_SLIDING type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 推窗器
 */
public class WindowSliding extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public WindowSliding() {
        setType(DeviceType.WINDOW_SLIDING);
    }
}
