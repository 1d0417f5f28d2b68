/*
 * Turns taps on the TV remote layout into infrared commands for the selected device. A static
 * table maps each key button's view id to a key number. onKeyClick first checks that a device
 * serial is known. It then uses the tapped view's ClickGuard to ignore taps while that key is
 * marked busy. Finally it passes sendCommand the three-number command together with the guard.
 * Subclasses keep this layout and these keys and change only the title, through getTitleRes.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.ToastUtils;

/**
 * 电视遥控器: each key sends its infrared key number to the selected TV.
 */
public class TvControlActivity extends BaseInfraredDeviceControlActivity {
    /**
     * Maps button view ids to the key number sent as the third element of the command.
     */
    private static final SparseArray<Integer> keyCodeMap = new SparseArray<>();

    static {
        // The key numbers run from 1 to 13, with no gaps and no repeats, one for each button id.
        keyCodeMap.put(R.id.btn_tv_left, 1);
        keyCodeMap.put(R.id.btn_tv_up, 2);
        keyCodeMap.put(R.id.btn_tv_ok, 3);
        keyCodeMap.put(R.id.btn_tv_down, 4);
        keyCodeMap.put(R.id.btn_tv_right, 5);
        keyCodeMap.put(R.id.btn_tv_power, 6);
        keyCodeMap.put(R.id.btn_tv_mute, 7);
        keyCodeMap.put(R.id.btn_tv_vol_add, 8);
        keyCodeMap.put(R.id.btn_tv_vol_reduce, 9);
        keyCodeMap.put(R.id.btn_tv_channel_add, 10);
        keyCodeMap.put(R.id.btn_tv_channel_reduce, 11);
        keyCodeMap.put(R.id.btn_tv_menu, 12);
        keyCodeMap.put(R.id.btn_tv_back, 13);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tv_control);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // For example, with a title string "TV" and a device named "Bedroom", the title is
        // "TV(Bedroom)". With no device the literal text null appears in the brackets.
        toolbarTitle.setText(getString(getTitleRes()) + "(" + (device == null ? "null" : device.getName()) + ")");
    }

    /**
     * Subclasses override this to reuse the whole remote under another title, as the set-top box
     * screen does.
     */
    protected int getTitleRes() {
        return R.string.tv;
    }

    @Override
    public void onKeyClick(View v) {
        // With no serial there is no target device, so the user is told and nothing is sent.
        if (deviceSerial == null) {
            ToastUtils.showToastRes(activity, R.string.tips_no_infrared_Device);
            return;
        }
        ClickGuard guard = ClickGuard.forView(v);
        if (guard.isBusy()) {
            return;
        }
        // busy is set before sending, so further taps on this same key return at isBusy for as
        // long as the flag stays set.
        guard.busy = true;
        // The command is [infrared type id, device index, key number].
        sendCommand(new int[]{device.getInfraredType().getId(), device.getIndex(), keyCodeMap.get(v.getId())}, guard);
    }
}
