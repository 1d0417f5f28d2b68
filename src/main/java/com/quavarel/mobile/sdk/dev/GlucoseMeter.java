/*
 * A HealthDevice typed GLUCOSE_METER that binds one user: the constructor sets relatedUserCount to
 * 1, and the getter returns that field.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 血糖仪
 */
public class GlucoseMeter extends HealthDevice {

    private static final long serialVersionUID = 1L;

    public GlucoseMeter() {
        relatedUserCount = 1;
        setType(DeviceType.GLUCOSE_METER);
    }

    /**
     * 可绑定的用户数（每个通道一个用户）
     */
    @Override
    public int getRelatedUserCount() {
        return relatedUserCount;
    }
}
