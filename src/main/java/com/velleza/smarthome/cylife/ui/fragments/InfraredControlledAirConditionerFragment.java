/*
 * Builds a white vertical column with a state line and one button per KEYS entry. Each button's
 * tag is its index into KEYS, and onClick maps that index to the matching AirConditioner command,
 * each with a fresh commandCallback. onDeviceChanged rewrites the state line from the device's
 * running mode, temperature and wind speed, and it runs once when the view is created. The
 * running-mode key steps to the next mode number in a cycle.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavarel.mobile.sdk.dev.AirConditioner;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;

/**
 * 红外空调遥控: on, off, temperature down/up, wind speed up and the next running mode; the
 * state line shows what the air conditioner was last set to.
 */
public class InfraredControlledAirConditionerFragment extends BaseDeviceControlFragment implements View.OnClickListener {
    /**
     * Order matters: the case numbers in onClick are positions in this array, so reordering it
     * changes which command a button sends.
     */
    private static final int[] KEYS = {R.string.cy_open, R.string.cy_close, R.string.cy_temperature_down,
            R.string.cy_temperature_up, R.string.cy_wind_speed, R.string.cy_running_mode};
    private AirConditioner ac;
    private TextView stateText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Precondition: device is already set and is an AirConditioner when the view is created.
        ac = (AirConditioner) device;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        int padding = DensityUtil.dp2px(activity, 16);
        root.setPadding(padding, padding, padding, padding);
        stateText = new TextView(activity);
        stateText.setGravity(Gravity.CENTER);
        stateText.setTextSize(22);
        stateText.setPadding(0, padding, 0, padding);
        root.addView(stateText);
        for (int i = 0; i < KEYS.length; i++) {
            Button key = new Button(activity);
            key.setText(KEYS[i]);
            // The tag is the boxed index, which onClick unboxes to pick the command.
            key.setTag(i);
            key.setOnClickListener(this);
            root.addView(key);
        }
        rootView = root;
        // This fills the state line once. It must come after stateText exists, because
        // onDeviceChanged writes to it.
        onDeviceChanged();
        return rootView;
    }

    @Override
    protected void onDeviceChanged() {
        // For example, at 26 degrees and wind speed 2, the line reads the mode, then "26℃", then
        // the wind speed label and "2".
        stateText.setText(ac.getRunningMode() + "  " + ac.getTemperature() + "℃  "
                + getString(R.string.cy_wind_speed) + " " + ac.getWindSpeed().toInt());
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 0:
                ac.powerOn(commandCallback());
                break;
            case 1:
                ac.powerOff(commandCallback());
                break;
            case 2:
                ac.temperatureDown(commandCallback());
                break;
            case 3:
                ac.temperatureUp(commandCallback());
                break;
            case 4:
                ac.windSpeedUp(commandCallback());
                break;
            // The next mode number is toInt % 4 + 1, so 1→2, 2→3, 3→4 and 4→1. Any other number
            // also lands in 1..4; for example, 0 gives 1.
            case 5:
                // 制冷 → 除湿 → 送风 → 制热 → 制冷
                ac.setRunningMode(AirConditioner.RunningMode.create(ac.getRunningMode().toInt() % 4 + 1), commandCallback());
                break;
        }
    }
}
