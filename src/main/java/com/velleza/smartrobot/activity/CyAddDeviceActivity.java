/*
 * Entry screen for adding a device. Layout and fragment handling come from the base activity, and
 * notification intents go through handleNotificationIntent both on first creation and when a
 * running instance receives a new intent.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 添加设备主界面
 */
public class CyAddDeviceActivity extends BaseCySmartHomeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its notification's fragment back from the saved state.
        if (savedInstanceState == null) handleNotificationIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first because getIntent() would otherwise keep returning the
        // intent that started the activity.
        setIntent(intent);
        handleNotificationIntent();
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
    }

}
