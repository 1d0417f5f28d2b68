/*
 * A DumbDevice whose only addition is the TEMP_HUM_METER type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 温湿度计
 */
public class TempHumMeter extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public TempHumMeter() {
        setType(DeviceType.TEMP_HUM_METER);
    }
}
