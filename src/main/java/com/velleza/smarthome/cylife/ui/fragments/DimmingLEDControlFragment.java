/*
 * Shows a dimming LED on the shared light panel with only brightness and switch controls. Each
 * device update refreshes the panel's brightness from the device.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import com.quavarel.mobile.sdk.dev.DimmingLED;

/**
 * Dimming LED Light Control Fragment.
 * 调光灯
 */
public class DimmingLEDControlFragment extends AbstractLEDLightControlFragment {

    @Override
    protected boolean isDeviceSupported() {
        return DimmingLED.class.isInstance(device);
    }

    @Override
    protected int getControlFlags() {
        return FLAG_BRIGHTNESS | FLAG_SWITCH;
    }

    @Override
    protected void onDeviceChanged() {
        super.onDeviceChanged();
        lightPanel.setLightBrightness(((DimmingLED) device).getBrightness());
    }
}
