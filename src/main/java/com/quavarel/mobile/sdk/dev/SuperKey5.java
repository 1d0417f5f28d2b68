/*
 * A KeyRelateDevice that only sets the SUPER_KEY_5 type when it is constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 五键超级按键
 */
public class SuperKey5 extends KeyRelateDevice {

    private static final long serialVersionUID = 1L;

    public SuperKey5() {
        setType(DeviceType.SUPER_KEY_5);
    }
}
