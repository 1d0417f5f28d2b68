/*
 * A security device whose constructor sets its type to DISTANCE_SENSOR; it adds nothing else.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 距离感应器
 */
public class DistanceSensor extends SecurityDevice {

    private static final long serialVersionUID = 1L;

    public DistanceSensor() {
        setType(DeviceType.DISTANCE_SENSOR);
    }
}
