/*
 * Shows a colour LED on the shared light panel with colour, brightness and switch controls. Each
 * device update sets the panel's colour from the LED's red, green and blue values and sets its
 * brightness.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Color;

import com.quavarel.mobile.sdk.dev.ColorLED;

/**
 * Colour LED Light Control Fragment.
 * 彩光灯
 */
public class ColorLEDControlFragment extends AbstractLEDLightControlFragment {

    @Override
    protected boolean isDeviceSupported() {
        // isInstance is false for a null device, so no device is not supported.
        return ColorLED.class.isInstance(device);
    }

    @Override
    protected int getControlFlags() {
        return FLAG_COLOR | FLAG_BRIGHTNESS | FLAG_SWITCH;
    }

    @Override
    protected void onDeviceChanged() {
        super.onDeviceChanged();
        ColorLED led = (ColorLED) device;
        // Color.rgb packs the three channels with full alpha; for example, 255, 0, 0 gives
        // 0xffff0000.
        lightPanel.setLightColor(Color.rgb(led.getRed(), led.getGreen(), led.getBlue()));
        lightPanel.setLightBrightness(led.getBrightness());
    }
}
