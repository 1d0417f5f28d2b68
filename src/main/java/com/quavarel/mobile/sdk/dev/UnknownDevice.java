/*
 * A DumbDevice whose only addition is the UNKNOWN type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 未知设备
 */
public class UnknownDevice extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public UnknownDevice() {
        setType(DeviceType.UNKNOWN);
    }
}
