/*
 * Centres a 180dp LightView in a white frame and calls loadDeviceStatus at creation.
 * onDeviceChanged lights the panel only when the switch status is ON. A tap sends close when the
 * panel shows lit and open otherwise. The command therefore follows the panel's last shown state,
 * not a fresh query of the device.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.Light;
import com.velleza.smarthome.cylife.util.DensityUtil;
import com.velleza.smarthome.cylife.widgets.LightView;

/**
 * Light Control Fragment: a tap on the lamp switches the light.
 * 灯
 */
public class LightControlFragment extends BaseDeviceControlFragment implements View.OnClickListener {
    private LightView lightPanel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xffffffff);
        lightPanel = new LightView(activity);
        int size = DensityUtil.dp2px(activity, 180);
        root.addView(lightPanel, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        lightPanel.setOnClickListener(this);
        rootView = root;
        loadDeviceStatus();
        return rootView;
    }

    @Override
    protected void onDeviceChanged() {
        // Precondition: device is a DumbDevice. Any status other than ON, including UNKNOWN, shows
        // the lamp as off.
        lightPanel.setLightStatus(((DumbDevice) device).getSwitchStatus() == DumbDevice.SwitchStatus.ON);
    }

    @Override
    public void onClick(View v) {
        // Taps on a device that is not a Light send nothing.
        if (!(device instanceof Light))
            return;
        BrandCallback callback = commandCallback();
        // This decides from the panel's shown state, so a stale panel sends the same command
        // again.
        if (lightPanel.getLightStatus())
            ((Light) device).close(callback);
        else
            ((Light) device).open(callback);
    }
}
