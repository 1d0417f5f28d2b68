/*
 * Projector remote-control screen: each on-screen key maps to a fixed infrared key code, and a tap
 * sends that code for the selected infrared device. A tap is dropped while that view's ClickGuard
 * is busy, and the layout and toolbar are set up in loadViewAndDataAfterOnCreate.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

public class ProjectorControlActivity extends BaseInfraredDeviceControlActivity {
    // 按钮ID到红外按键码的映射
    private static final SparseArray<Integer> buttonCodes = new SparseArray<>();

    static {
        // Looked up by the tapped view's id in onKeyClick; a view whose id is absent here has no
        // key code.
        buttonCodes.put(R.id.btn_projector_power_off, 2);
        buttonCodes.put(R.id.btn_projector_computer, 3);
        buttonCodes.put(R.id.btn_projector_vedio, 4);
        buttonCodes.put(R.id.btn_projector_signal, 5);
        buttonCodes.put(R.id.btn_projector_brightness, 22);
        buttonCodes.put(R.id.btn_projector_focus_add, 6);
        buttonCodes.put(R.id.btn_projector_focus_reduce, 7);
        buttonCodes.put(R.id.btn_projector_picture_add, 8);
        buttonCodes.put(R.id.btn_projector_picture_reduce, 9);
        buttonCodes.put(R.id.btn_projector_auto, 20);
        buttonCodes.put(R.id.btn_projector_back, 16);
        buttonCodes.put(R.id.btn_projector_menu, 10);
        buttonCodes.put(R.id.btn_projector_pause, 21);
        buttonCodes.put(R.id.btn_projector_mute, 19);
        buttonCodes.put(R.id.btn_projector_vol_add, 17);
        buttonCodes.put(R.id.btn_projector_vol_reduce, 18);
        buttonCodes.put(R.id.btn_projector_ok, 11);
        buttonCodes.put(R.id.btn_projector_up, 12);
        buttonCodes.put(R.id.btn_projector_left, 13);
        buttonCodes.put(R.id.btn_projector_right, 14);
        buttonCodes.put(R.id.btn_projector_down, 15);
    }

    private ViewGroup container;

    private boolean ready = true;


    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle bundle) {
        setContentView(R.layout.activity_projector_control);
        container = (ViewGroup) ViewUtils.findView(ProjectorControlActivity.this, R.id.mContainer);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onKeyClick(View view) {
        // Without an infrared device serial nothing is sent, and a toast tells the user.
        if (deviceSerial == null) {
            ToastUtils.showToastRes(activity, R.string.tips_no_infrared_Device);
            return;
        }
        // Taps are dropped while this view's guard is busy; the guard is marked busy before
        // sending and handed to sendCommand along with the payload.
        ClickGuard cg = ClickGuard.forView(view);
        if (cg.isBusy()) {
            return;
        }
        cg.busy = true;
        // The payload order is infrared type id, device index, then key code.
        sendCommand(new int[]{device.getInfraredType().getId(), device.getIndex(), buttonCodes.get(view.getId())}, cg);
    }


}
