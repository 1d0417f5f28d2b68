/*
 * A security device whose constructor sets its type to BODY_SENSOR; it adds nothing else.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 人体感应器
 */
public class BodySensor extends SecurityDevice {

    private static final long serialVersionUID = 1L;

    public BodySensor() {
        setType(DeviceType.BODY_SENSOR);
    }
}
