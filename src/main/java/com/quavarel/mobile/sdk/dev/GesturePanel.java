/*
 * A KeyRelateDevice that only sets the GESTURE_PANEL type when it is constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 手势面板
 */
public class GesturePanel extends KeyRelateDevice {

    private static final long serialVersionUID = 1L;

    public GesturePanel() {
        setType(DeviceType.GESTURE_PANEL);
    }
}
