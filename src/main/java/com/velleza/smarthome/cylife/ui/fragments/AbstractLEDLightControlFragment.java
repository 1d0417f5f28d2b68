/*
 * Builds one control page for several LED device classes. Subclasses say whether the device fits
 * and which controls it has; onCreateView shows only those controls, wires them to SDK commands
 * and fills them from the device. Every command goes through commandCallback. The brightness and
 * power helpers pick the SDK method through instanceof checks, casting to each light class
 * separately.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.dev.CeilingLED;
import com.quavarel.mobile.sdk.dev.ColorLED;
import com.quavarel.mobile.sdk.dev.DimmingLED;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.LEDLight;
import com.quavarel.mobile.sdk.dev.TempAdjustingLED;
import com.quavarel.mobile.sdk.dev.WhiteLED;
import com.skydoves.multicolorpicker.MultiColorPickerView;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.ActionPopupMenu;
import com.velleza.smarthome.cylife.widgets.LightView;

import java.util.List;

/**
 * LED light page: the lamp (a tap switches it), and the colour palette, colour temperature and
 * brightness bars that getControlFlags allows; the modes button applies a mode or adds one
 * (LedModeConfigDialogFragment).
 */
public abstract class AbstractLEDLightControlFragment extends BaseDeviceControlFragment {
    /**
     * Bits that combine: a light with colour, brightness and a switch reports 1 | 4 | 8 = 13.
     */
    protected static final int FLAG_COLOR = 1, FLAG_COLOR_TEMP = 2, FLAG_BRIGHTNESS = 4, FLAG_SWITCH = 8;

    protected LightView lightPanel;
    protected SeekBar colorTempBar, brightnessBar;
    protected boolean colorEnabled;   // the lamp shows the light's colour

    protected abstract boolean isDeviceSupported();

    /**
     * FLAG_* bits of the controls this light has.
     */
    protected abstract int getControlFlags();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An unsupported device closes the page at once, and no view is built.
        if (!isDeviceSupported()) {
            activity.onBackPressed();
            return null;
        }
        rootView = inflater.inflate(R.layout.cy_fragment_controller_led, container, false);
        lightPanel = (LightView) rootView.findViewById(R.id.light_panel);
        colorTempBar = (SeekBar) rootView.findViewById(R.id.seekbar_color_temp);
        brightnessBar = (SeekBar) rootView.findViewById(R.id.seekbar_brightness);
        ViewGroup paletteContainer = (ViewGroup) rootView.findViewById(R.id.mPaletteContainer);
        // Read once here; the lamp's click listener keeps this value.
        final int flags = getControlFlags();
        // Example: flags 6 (temperature and brightness) sets colorEnabled, shows the temperature
        // and brightness bars with their labels, and hides the palette.
        colorEnabled = (flags & (FLAG_COLOR | FLAG_COLOR_TEMP)) != 0;
        showIf(flags & FLAG_COLOR_TEMP, colorTempBar, rootView.findViewById(R.id.tv_color_temp));
        showIf(flags & FLAG_BRIGHTNESS, brightnessBar, rootView.findViewById(R.id.tv_brightness));
        showIf(flags & FLAG_COLOR, paletteContainer);

        lightPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without FLAG_SWITCH a tap does nothing; otherwise the requested state is the
                // opposite of what the lamp shows.
                if ((flags & FLAG_SWITCH) != 0)
                    setPower(!lightPanel.getLightStatus());
            }
        });
        // One listener serves both bars and tells them apart by identity.
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // onProgressChanged does nothing, so a setProgress from onDeviceChanged sends no
            // command.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent when the drag ends; the bars run 0-255 as the SDK's values do.
                if (seekBar == colorTempBar)
                    ((TempAdjustingLED) device).setColorTemperature(seekBar.getProgress(), commandCallback());
                else
                    setBrightness(seekBar.getProgress());
            }
        };
        colorTempBar.setOnSeekBarChangeListener(barListener);
        brightnessBar.setOnSeekBarChangeListener(barListener);
        if ((flags & FLAG_COLOR) != 0) {
            MultiColorPickerView picker = new MultiColorPickerView(activity);
            picker.addSelector(getResources().getDrawable(R.drawable.cy_wheel), new com.skydoves.multicolorpicker.listeners.ColorListener() {
                @Override
                public void onColorSelected(com.skydoves.multicolorpicker.ColorEnvelope selected) {
                    // The picked ARGB colour is split into bytes: 0xFF3366CC gives red 0x33, green
                    // 0x66 and blue 0xCC, and the light's current brightness is sent with them
                    // unchanged.
                    int color = selected.getColor();
                    // Reached only when FLAG_COLOR is set, so the device is treated as a ColorLED.
                    ColorLED led = (ColorLED) device;
                    led.setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, led.getBrightness(), commandCallback());
                }
            });
            // The picker is created only for colour lights, so otherwise the palette container
            // stays empty.
            paletteContainer.addView(picker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        rootView.findViewById(R.id.btn_led_modes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModes();
            }
        });
        // The views are filled from the device's current state before loadDeviceStatus is called.
        onDeviceChanged();
        loadDeviceStatus();
        return rootView;
    }

    /**
     * flag is the already masked bit, so any non-zero value shows the views and zero hides them.
     */
    private static void showIf(int flag, View... views) {
        for (View v : views)
            v.setVisibility(flag != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDeviceChanged() {
        super.onDeviceChanged();
        // Subclasses colour the lamp after this, since switching it on paints it white.
        lightPanel.setLightStatus(((DumbDevice) device).getSwitchStatus() == DumbDevice.SwitchStatus.ON);
        // getBrightness gives 0 for a light class it does not know, which moves the bar to its
        // start.
        brightnessBar.setProgress(getBrightness());
    }

    private int getBrightness() {
        // The first matching class wins, so the order matters if a device is an instance of more
        // than one.
        if (device instanceof ColorLED)
            return ((ColorLED) device).getBrightness();
        if (device instanceof WhiteLED)
            return ((WhiteLED) device).getBrightness();
        if (device instanceof DimmingLED)
            return ((DimmingLED) device).getBrightness();
        if (device instanceof TempAdjustingLED)
            return ((TempAdjustingLED) device).getBrightness();
        return device instanceof CeilingLED ? ((CeilingLED) device).getBrightness() : 0;
    }

    private void setBrightness(int brightness) {
        // For a class not listed here, no command is sent.
        BrandCallback cb = commandCallback();
        if (device instanceof ColorLED)
            ((ColorLED) device).setBrightness(brightness, cb);
        else if (device instanceof WhiteLED)
            ((WhiteLED) device).setBrightness(brightness, cb);
        else if (device instanceof DimmingLED)
            ((DimmingLED) device).setBrightness(brightness, cb);
        else if (device instanceof TempAdjustingLED)
            ((TempAdjustingLED) device).setBrightness(brightness, cb);
        else if (device instanceof CeilingLED)
            ((CeilingLED) device).setBrightness(brightness, cb);
    }

    private void setPower(boolean on) {
        BrandCallback cb = commandCallback();
        // Only these four classes are switched; other devices ignore the tap.
        if (device instanceof ColorLED) {
            if (on) ((ColorLED) device).open(cb);
            else ((ColorLED) device).close(cb);
        } else if (device instanceof WhiteLED) {
            if (on) ((WhiteLED) device).open(cb);
            else ((WhiteLED) device).close(cb);
        } else if (device instanceof DimmingLED) {
            if (on) ((DimmingLED) device).open(cb);
            else ((DimmingLED) device).close(cb);
        } else if (device instanceof TempAdjustingLED) {
            if (on) ((TempAdjustingLED) device).open(cb);
            else ((TempAdjustingLED) device).close(cb);
        }
    }

    /**
     * Loads the light's modes, then offers them, "add" and "cancel".
     */
    private void showModes() {
        // The device must be an LEDLight here; the modes are loaded again on every press.
        final LEDLight light = (LEDLight) device;
        light.loadLEDModes(new DataCallback<List<LEDMode>>() {
            @Override
            public void onStart() {
                // Every callback posts its UI work through handler instead of touching views
                // directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onSuccess(final List<LEDMode> modes) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Menu rows are the modes, then "add", then "cancel". With 3 modes there
                        // are 5 rows: rows 0-2 apply a mode, row 3 opens the new-mode dialog and
                        // row 4 only closes the menu.
                        String[] items = new String[modes.size() + 2];
                        int[] colors = new int[items.length];
                        int color = activity.getResources().getColor(R.color.theme_main_blue);
                        for (int i = 0; i < modes.size(); i++) {
                            items[i] = modes.get(i).getName();
                            colors[i] = color;
                        }
                        items[modes.size()] = activity.getString(R.string.cy_add);
                        colors[modes.size()] = color;
                        items[modes.size() + 1] = activity.getString(R.string.cy_cancel);
                        // Cancel gets its own colour; every other row uses the theme blue.
                        colors[modes.size() + 1] = 0xff0000ff;
                        new ActionPopupMenu(activity, 1, new ActionPopupMenu.OnItemClickListener() {
                            @Override
                            public void onItemClick(PopupWindow window, int index) {
                                // The popup closes first for every row, and that is all the cancel
                                // row does.
                                window.dismiss();
                                if (index < modes.size())
                                    light.applyMode(modes.get(index), commandCallback());
                                else if (index == modes.size())
                                    LedModeConfigDialogFragment.show(activity, AbstractLEDLightControlFragment.this, light.getId());
                            }
                        }, colors, items).show(rootView);
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Progress is hidden, and ErrorMessages.format turns the SDK's code and
                        // message into the toast text.
                        host.showToast(ErrorMessages.format(code, message));
                    }
                });
            }
        });
    }
}
