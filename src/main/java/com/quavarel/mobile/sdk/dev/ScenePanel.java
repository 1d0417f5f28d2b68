/*
 * A KeyRelateDevice that only sets the SCENE_PANEL type when it is constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 情景面板
 */
public class ScenePanel extends KeyRelateDevice {

    private static final long serialVersionUID = 1L;

    public ScenePanel() {
        setType(DeviceType.SCENE_PANEL);
    }
}
