/*
 * A health device of type BLOOD_PRESSURE_MONITOR with two user slots. The constructor sets the
 * count that getRelatedUserCount returns.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 血压计，两个用户键
 */
public class BloodPressureMonitor extends HealthDevice {

    private static final long serialVersionUID = 1L;

    public BloodPressureMonitor() {
        relatedUserCount = 2;
        setType(DeviceType.BLOOD_PRESSURE_MONITOR);
    }

    /**
     * 可绑定的用户数（每个通道一个用户）
     */
    @Override
    public int getRelatedUserCount() {
        return relatedUserCount;
    }
}
