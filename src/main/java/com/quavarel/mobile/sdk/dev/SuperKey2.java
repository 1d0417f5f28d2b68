/*
 * A KeyRelateDevice that only sets the SUPER_KEY_2 type when it is constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 二键超级按键
 */
public class SuperKey2 extends KeyRelateDevice {

    private static final long serialVersionUID = 1L;

    public SuperKey2() {
        setType(DeviceType.SUPER_KEY_2);
    }
}
