/*
 * A WiseDevice that only sets the HUB_ROUTER type in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 网关路由器
 */
public class HubRouter extends WiseDevice {

    private static final long serialVersionUID = 1L;

    public HubRouter() {
        setType(DeviceType.HUB_ROUTER);
    }
}
