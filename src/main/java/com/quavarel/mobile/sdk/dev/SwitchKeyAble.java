/*
 * Accessors for a device's SwitchKey array, which is read and replaced as a whole.
 */
package com.quavarel.mobile.sdk.dev;

/**
 * 带多个可命名按键（通道）的设备
 */
public interface SwitchKeyAble {

    SwitchKey[] getSwitchKeys();

    void setSwitchKeys(SwitchKey[] keys);
}
