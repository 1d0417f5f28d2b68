/*
 * A KeyRelateDevice that only sets the SUPER_KEY_1 type when it is constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 一键超级按键
 */
public class SuperKey1 extends KeyRelateDevice {

    private static final long serialVersionUID = 1L;

    public SuperKey1() {
        setType(DeviceType.SUPER_KEY_1);
    }
}
