/*
 * A DumbDevice that only sets the TRANSIT type in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 中继设备
 */
public class Transit extends DumbDevice {

    private static final long serialVersionUID = 1L;

    public Transit() {
        setType(DeviceType.TRANSIT);
    }
}
