/*
 * A DumbDevice whose only addition is the UNIVERSAL_POWER_DEVICE type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 通用供电设备
 */
public class UniversalPowerDevice extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public UniversalPowerDevice() {
        setType(DeviceType.UNIVERSAL_POWER_DEVICE);
    }
}
