/*
 * Controls a dual color-temperature LED through the shared LED light screen, adding only the
 * device type check, the control flags, and how color temperature and brightness are drawn on each
 * status change.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quavarel.mobile.sdk.dev.LEDLight;
import com.quavarel.mobile.sdk.dev.TempAdjustingLED;
import com.velleza.smarthome.cylife.util.DeviceIconUtils;

/**
 * Dual Color LED Light Control Fragment.
 * 双色LED灯
 */
public class TempAdjustingLEDControlFragment extends AbstractLEDLightControlFragment {

    private TempAdjustingLED led; // TempAdjustingLED instance.

    @Override
    protected boolean isDeviceSupported() {
        return TempAdjustingLED.class.isInstance(device);
    }

    @Override
    protected int getControlFlags() {
        // Flags 8 and 4 are always set and 2 only for color-temperature capable lights, so a
        // capable light yields 14 and any other yields 12.
        return (DeviceIconUtils.isColorTempCapable((LEDLight) device) ? 2 : 0) |
                8 | 4;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once after the base onCreate; onDeviceChanged reads the light only through this
        // field.
        led = (TempAdjustingLED) device;
    }

    @Override
    protected void onDeviceChanged() {
        super.onDeviceChanged();
        colorTempBar.setProgress(led.getColorTemperature());
        if (colorEnabled) {
            // The bar takes the raw byte value, but the panel color first converts that byte to a
            // CCT and then to RGB.
            lightPanel.setLightColor(TempAdjustingLED.colorTemperature2rgb(
                    led.convertColorTemperatureByteValueToCCT(led.getColorTemperature())));
        }
        lightPanel.setLightBrightness(led.getBrightness());
    }
}
