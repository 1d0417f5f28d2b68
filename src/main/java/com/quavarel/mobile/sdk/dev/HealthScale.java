/*
 * A HealthDevice typed HEALTH_SCALE that binds one user: the constructor sets relatedUserCount to
 * 1, and the getter returns that field.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 体脂秤
 */
public class HealthScale extends HealthDevice {

    private static final long serialVersionUID = 1L;

    public HealthScale() {
        relatedUserCount = 1;
        setType(DeviceType.HEALTH_SCALE);
    }

    /**
     * 可绑定的用户数（每个通道一个用户）
     */
    @Override
    public int getRelatedUserCount() {
        return relatedUserCount;
    }
}
