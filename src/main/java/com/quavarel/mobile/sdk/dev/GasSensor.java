/*
 * A SecurityDevice whose only addition is the GAS_SENSOR type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 燃气探测器
 */
public class GasSensor extends SecurityDevice {

    private static final long serialVersionUID = 1L;

    public GasSensor() {
        setType(DeviceType.GAS_SENSOR);
    }
}
