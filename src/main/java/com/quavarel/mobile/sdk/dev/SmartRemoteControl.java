/*
 * A RemoteControl whose only addition is the SMART_REMOTE_CONTROL type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 智能遥控器
 */
public class SmartRemoteControl extends RemoteControl {

    private static final long serialVersionUID = 1L;

    public SmartRemoteControl() {
        setType(DeviceType.SMART_REMOTE_CONTROL);
    }
}
