/*
 * A smart device whose constructor sets its type to CAMERA; it adds nothing else.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 摄像机
 */
public class Camera extends WiseDevice {

    private static final long serialVersionUID = 1L;

    public Camera() {
        setType(DeviceType.CAMERA);
    }
}
