/*
 * A DumbDevice whose only addition is the SENSOR_SWITCH_POWER type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 感应开关（供电）
 */
public class SensorSwitchPower extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public SensorSwitchPower() {
        setType(DeviceType.SENSOR_SWITCH_POWER);
    }
}
