/*
 * A RemoteControl whose only addition is the SUPER_REMOTE_CONTROL type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 超级遥控器
 */
public class SuperRemoteControl extends RemoteControl {

    private static final long serialVersionUID = 1L;

    public SuperRemoteControl() {
        setType(DeviceType.SUPER_REMOTE_CONTROL);
    }
}
