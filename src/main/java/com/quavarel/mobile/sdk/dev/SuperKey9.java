/*
 * A KeyRelateDevice that only sets the SUPER_KEY_9 type when it is constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 九键超级按键
 */
public class SuperKey9 extends KeyRelateDevice {

    private static final long serialVersionUID = 1L;

    public SuperKey9() {
        setType(DeviceType.SUPER_KEY_9);
    }
}
