/*
 * A WiseSocket whose only addition is the SOCKET_PANEL type set in its constructor.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 插座面板
 */
public class SocketPanel extends WiseSocket {

    private static final long serialVersionUID = 1L;

    public SocketPanel() {
        setType(DeviceType.SOCKET_PANEL);
    }
}
