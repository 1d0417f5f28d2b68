/*
 * A DumbDevice whose only addition is the UNIVERSAL_LOWPOWER_DEVICE type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 通用低功耗设备
 */
public class UniversalLowpowerDevice extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public UniversalLowpowerDevice() {
        setType(DeviceType.UNIVERSAL_LOWPOWER_DEVICE);
    }
}
