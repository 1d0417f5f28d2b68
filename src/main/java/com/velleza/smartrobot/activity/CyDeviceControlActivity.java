/*
 * Device control screen whose behaviour is all inherited from the base activity. getActivityClass
 * ignores its device argument and always returns this class.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;

import com.quavarel.mobile.sdk.dev.Device;

/**
 * 设备控制界面
 */
public class CyDeviceControlActivity extends BaseCySmartHomeActivity {
    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
    }

    /**
     * 根据设备返回对应的控制Activity，目前所有设备共用同一个控制页面
     */
    public static Class<? extends CyDeviceControlActivity> getActivityClass(Device device) {
        return CyDeviceControlActivity.class;
    }
}
