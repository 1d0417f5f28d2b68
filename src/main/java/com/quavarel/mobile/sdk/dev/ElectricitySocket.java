/*
 * A WiseSocket whose constructor tags it with the ELECTRICITY_SOCKET device type and nothing more.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 计量插座
 */
public class ElectricitySocket extends WiseSocket {

    private static final long serialVersionUID = 1L;

    public ElectricitySocket() {
        setType(DeviceType.ELECTRICITY_SOCKET);
    }
}
