/*
 * A KeyRelateDevice that only sets the SUPER_KEY_3 type when it is constructed.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 三键超级按键
 */
public class SuperKey3 extends KeyRelateDevice {

    private static final long serialVersionUID = 1L;

    public SuperKey3() {
        setType(DeviceType.SUPER_KEY_3);
    }
}
