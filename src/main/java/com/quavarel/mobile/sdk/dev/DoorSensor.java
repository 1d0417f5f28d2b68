/*
 * A security device whose constructor sets its type to DOOR_SENSOR; it adds nothing else.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 门磁
 */
public class DoorSensor extends SecurityDevice {

    private static final long serialVersionUID = 1L;

    public DoorSensor() {
        setType(DeviceType.DOOR_SENSOR);
    }
}
