/*
 * Entry screen for home security. It handles notification intents on first creation and on each
 * new intent, and installs a UiController with no overrides as its fragment host.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velleza.smarthome.cylife.FragmentHost;

/**
 * "家庭防护"入口Activity
 */
public class CyHomeSecurityActivity extends BaseCySmartHomeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its notification's fragment back from the saved state.
        if (savedInstanceState == null) handleNotificationIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() would keep returning the launching intent.
        setIntent(intent);
        handleNotificationIntent();
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
    }

    @Override
    public FragmentHost getUiCallbacks() {
        // Built once and cached, so repeated calls return the same controller.
        if (uiCallbacks == null) {
            uiCallbacks = new UiController() {
            };
        }
        return uiCallbacks;
    }
}
