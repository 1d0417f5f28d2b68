/*
 * A SecurityDevice whose only addition is the LIGHT_SENSOR type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 光照感应器
 */
public class LightSensor extends SecurityDevice {

    private static final long serialVersionUID = 1L;

    public LightSensor() {
        setType(DeviceType.LIGHT_SENSOR);
    }
}
