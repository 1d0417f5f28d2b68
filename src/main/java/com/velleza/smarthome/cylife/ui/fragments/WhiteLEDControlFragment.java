package com.velleza.smarthome.cylife.ui.fragments;

import com.quavarel.mobile.sdk.dev.CeilingLED;
import com.quavarel.mobile.sdk.dev.WhiteLED;

/**
 * White LED and ceiling light control: brightness, and on/off for the white LED.
 * 白光灯、吸顶灯
 */
public class WhiteLEDControlFragment extends AbstractLEDLightControlFragment {

    @Override
    protected boolean isDeviceSupported() {
        return WhiteLED.class.isInstance(device) || CeilingLED.class.isInstance(device);
    }

    @Override
    protected int getControlFlags() {
        // The ceiling light is dimmed only.
        return FLAG_BRIGHTNESS | (device instanceof WhiteLED ? FLAG_SWITCH : 0);
    }

    @Override
    protected void onDeviceChanged() {
        super.onDeviceChanged();
        lightPanel.setLightBrightness(brightnessBar.getProgress());
    }
}
