/*
 * A SecurityDevice whose only addition is the SMOKE_SENSOR type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 烟雾探测器
 */
public class SmokeSensor extends SecurityDevice {

    private static final long serialVersionUID = 1L;

    public SmokeSensor() {
        setType(DeviceType.SMOKE_SENSOR);
    }
}
