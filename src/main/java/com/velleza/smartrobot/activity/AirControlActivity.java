/*
 * Drives an infrared air conditioner from on-screen keys. A static table maps each button id to a
 * key code from 1 to 7, and onKeyClick uses that code to change the power, mode, fan speed, swing,
 * ventilation or temperature byte. It then redraws the labels with refreshViews and sends every
 * byte together through sendCommand. Mode, fan speed and swing cycle through their value tables,
 * while temperature steps between 16 and 30 without wrapping. The device, its serial and the send
 * logic come from the base class.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.velleza.smarthome.utils.InfraredTools;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.InfraredDevice;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.utils.ClickGuard;

public class AirControlActivity extends BaseInfraredDeviceControlActivity {
    /**
     * Filled in by the static block below; a button absent from it has no key code.
     */
    private static final SparseArray<Integer> buttonIdToCode = new SparseArray<>();

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_air_control);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));

        temperatureView = (TextView) ViewUtils.findView(this, R.id.temperature);
        temperatureAddButton = (Button) ViewUtils.findView(this, R.id.btn_air_temperature_add);
        temperatureReduceButton = (Button) ViewUtils.findView(this, R.id.btn_air_temperature_reduce);
        modeView = (TextView) ViewUtils.findView(this, R.id.mode);
        windView = (TextView) ViewUtils.findView(this, R.id.wind_apacity);

        // Sets the inherited powerOn flag.
        powerOn = true;
    }

    /**
     * Defaults sent with the first command: 25 degrees, fan 1, mode 1, ventilation 1, swing 2, and
     * power 0, which refreshViews treats as off.
     */
    private byte temperature = 25;
    private byte windSpeed = 1;
    private byte mode = 1;
    private byte ventilation = 1;
    private byte swing = 2;
    private byte power = 0;
    private TextView temperatureView;
    private TextView windView;
    private TextView modeView;
    private Button temperatureAddButton;
    private Button temperatureReduceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void refreshViews() {
        // The labels are filled only while power is 1; otherwise all three are blanked.
        if (power == 1) {

            if (mode == 2 || mode == 5) {//制冷 制热
                // The temperature can be changed only in these two modes; every other mode
                // disables both buttons and blanks the reading.
                temperatureReduceButton.setEnabled(true);
                temperatureAddButton.setEnabled(true);
                temperatureView.setText(temperature + "℃");
            } else {//自动 送风 除湿
                temperatureReduceButton.setEnabled(false);
                temperatureAddButton.setEnabled(false);
                temperatureView.setText("");
            }

            // A value outside 1 to 4 leaves the previous label in place; the mode switch below
            // behaves the same outside 1 to 5.
            switch (windSpeed) {
                case 1:
                    windView.setText(R.string.auto);
                    break;
                case 2:
                    windView.setText(R.string.low_speed);
                    break;
                case 3:
                    windView.setText(R.string.middle_speed);
                    break;
                case 4:
                    windView.setText(R.string.high_speed);
                    break;
            }

            switch (mode) {
                case 1:
                    modeView.setText(R.string.auto);
                    break;
                case 2:
                    modeView.setText(R.string.mode_refrigeration);
                    break;
                case 3:
                    modeView.setText(R.string.mode_dehumidify);
                    break;
                case 4:
                    modeView.setText(R.string.mode_air_delivery);
                    break;
                case 5:
                    modeView.setText(R.string.mode_heating);
                    break;
            }

        } else {
            temperatureView.setText("");
            modeView.setText("");
            windView.setText("");
        }
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText("Air");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onKeyClick(View view) {
        // Without an infrared device serial nothing is sent and a toast explains why.
        if (deviceSerial == null) {
            ToastUtils.showToastRes(activity, R.string.tips_no_infrared_Device);
            return;
        }

        ClickGuard clickGuard = ClickGuard.forView(view);

        // Repeat taps are ignored while the guard is busy; it is marked busy here and handed to
        // sendCommand with the codes.
        if (clickGuard.isBusy()) {
            return;
        }

        clickGuard.busy = true;

        // The key code decides which state byte changes.
        int key = buttonIdToCode.get(view.getId());
        switch (key) {
            case 1:// 开关
                power = (byte) (power == 1 ? 0 : 1);
                break;
            case 2:// 模式
                // Moves to the next value in modeValues, wrapping from 5 back to 1; a mode not in
                // the table is left unchanged.
                for (int i = 0; i < modeValues.length; i++) {
                    if (mode != modeValues[i]) continue;

                    if (i < modeValues.length - 1) {
                        mode = modeValues[i + 1];
                    } else {
                        mode = modeValues[0];
                    }
                    break;
                }
                break;
            case 3:// 风速
                // Fan speed cycles 1, 2, 3, 4 and then back to 1.
                for (int i = 0; i < windValues.length; i++) {
                    if (windSpeed != windValues[i]) continue;

                    if (i < windValues.length - 1) {
                        windSpeed = windValues[i + 1];
                    } else {
                        windSpeed = windValues[0];
                    }
                    break;
                }
                break;
            case 4:// 摆风
                // Swing cycles 1, 2, 3 and then back to 1.
                for (int i = 0; i < swingValues.length; i++) {
                    if (swing != swingValues[i]) continue;

                    if (i < swingValues.length - 1) {
                        swing = swingValues[i + 1];
                    } else {
                        swing = swingValues[0];
                    }
                    break;
                }
                break;
            case 5:// 换气键
                ventilation = (byte) (ventilation == 1 ? 0 : 1);
                break;
            case 6:// 温度+
                // Temperature + stops at the top: 29 becomes 30, and 30 stays 30.
                for (int i = 0; i < temperatureValues.length; i++) {
                    if (temperature != temperatureValues[i]) continue;

                    if (i < temperatureValues.length - 1) {
                        temperature = temperatureValues[i + 1];
                    }
                    break;
                }
                break;
            case 7:// 温度-
                // Scanned from the end; 17 becomes 16, and 16 stays 16.
                for (int i = temperatureValues.length - 1; i >= 0; i--) {
                    if (temperature != temperatureValues[i]) continue;

                    if (i > 0) {
                        temperature = temperatureValues[i - 1];
                    }
                    break;
                }
                break;
        }

        // The labels are redrawn before sending, so the screen shows the new state while the
        // command is pending.
        refreshViews();


        // Nine values in fixed order: device type, device index, pressed key, then temperature,
        // fan, swing, ventilation, power and mode. Pressing power from the defaults sends the air
        // type id, the device index, 1, 25, 1, 2, 1, 1, 1.
        int[] codes = new int[]{//
                InfraredTools.InfraredDeviceType.Arc.getId(),//
                device.getIndex(),//
                key,//
                temperature,//
                windSpeed,//
                swing,//
                ventilation,//
                power,//
                mode//
        };

        sendCommand(codes, clickGuard);
    }

    static {
        buttonIdToCode.put(R.id.btn_air_switch, 1);
        buttonIdToCode.put(R.id.btn_air_mode, 2);
        buttonIdToCode.put(R.id.btn_air_wind, 3);
        buttonIdToCode.put(R.id.btn_air_manual, 4);
        buttonIdToCode.put(R.id.btn_air_auto, 5);
        buttonIdToCode.put(R.id.btn_air_temperature_add, 6);
        buttonIdToCode.put(R.id.btn_air_temperature_reduce, 7);
    }

    /**
     * Value tables for the cycling keys; a key changes its byte only if the current value appears
     * in its table.
     */
    private byte[] swingValues = new byte[]{1, 2, 3,};
    private byte[] modeValues = new byte[]{1, 2, 3, 4, 5};
    private byte[] temperatureValues = new byte[]{16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,};
    private byte[] windValues = new byte[]{1, 2, 3, 4,};
}
