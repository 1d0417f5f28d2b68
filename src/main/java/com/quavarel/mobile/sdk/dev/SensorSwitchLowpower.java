/*
 * A DumbDevice whose only addition is the SENSOR_SWITCH_LOWPOWER type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 感应开关（低功耗）
 */
public class SensorSwitchLowpower extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public SensorSwitchLowpower() {
        setType(DeviceType.SENSOR_SWITCH_LOWPOWER);
    }
}
