/*
 * A SecurityDevice whose only addition is the NEAR_DISTANCE_SENSOR type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 近距离感应器
 */
public class NearDistanceSensor extends SecurityDevice {

    private static final long serialVersionUID = 1L;

    public NearDistanceSensor() {
        setType(DeviceType.NEAR_DISTANCE_SENSOR);
    }
}
