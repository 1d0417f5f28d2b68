/*
 * A health device of type EAR_THERMOMETER with one user slot. The constructor sets the count that
 * getRelatedUserCount returns.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 耳温枪
 */
public class EarThermometer extends HealthDevice {

    private static final long serialVersionUID = 1L;

    public EarThermometer() {
        relatedUserCount = 1;
        setType(DeviceType.EAR_THERMOMETER);
    }

    /**
     * 可绑定的用户数（每个通道一个用户）
     */
    @Override
    public int getRelatedUserCount() {
        return relatedUserCount;
    }
}
