/*
 * Remote-control screen for an infrared DVD device: each button press becomes a key code sent as a
 * command together with the device's infrared type and index. keyCodeMap ties button view ids to
 * those codes, and onKeyClick sends them through sendCommand with a ClickGuard for the pressed
 * view. A one-time pre-draw listener splits the screen height below the toolbar between the two
 * halves of the layout.
 */
package com.velleza.smartrobot.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

/**
 * DVD控制器Activity
 */

public class DvdControlActivity extends BaseInfraredDeviceControlActivity {

    /**
     * Static and filled once when the class loads; every view routed to onKeyClick needs an entry,
     * since its Integer is unboxed into the command array.
     */
    private static final SparseArray<Integer> keyCodeMap = new SparseArray<>();

    static {
        keyCodeMap.put(R.id.btn_dvd_switch_storehouse, 17);

        keyCodeMap.put(R.id.btn_dvd_power, 6);

        keyCodeMap.put(R.id.btn_dvd_fast_forward, 10);
        keyCodeMap.put(R.id.btn_dvd_fast_backward, 8);
        keyCodeMap.put(R.id.btn_dvd_previous, 11);
        keyCodeMap.put(R.id.btn_dvd_next, 13);
        keyCodeMap.put(R.id.btn_dvd_play, 9);
        keyCodeMap.put(R.id.btn_dvd_pause, 15);
        keyCodeMap.put(R.id.btn_dvd_mute, 7);
        keyCodeMap.put(R.id.btn_dvd_sy, 14);

        keyCodeMap.put(R.id.btn_dvd_back, 19);
        keyCodeMap.put(R.id.btn_dvd_menu, 18);
        keyCodeMap.put(R.id.btn_dvd_title, 16);
        keyCodeMap.put(R.id.btn_dvd_stop, 12);

        keyCodeMap.put(R.id.btn_dvd_ok, 3);
        keyCodeMap.put(R.id.btn_dvd_up, 2);
        keyCodeMap.put(R.id.btn_dvd_left, 1);
        keyCodeMap.put(R.id.btn_dvd_right, 5);
        keyCodeMap.put(R.id.btn_dvd_down, 4);
    }

    /**
     * Lets the pre-draw listener resize the layout only once.
     */
    private boolean needsLayoutAdjust = true;
    private ViewGroup container;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dvd_control);
        container = ViewUtils.findView(this, R.id.mContainer);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // Shows DVD(null) when no device is set.
        toolbarTitle.setText(new StringBuilder().append("DVD(")
                .append(device == null ? "null" : device.getName()).append(")").toString());

        leftButton.setVisibility(View.VISIBLE);                                 // 只需要显示返回即可
        rightButton.setVisibility(View.GONE);

        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (toolbar.getViewTreeObserver().isAlive() && needsLayoutAdjust) {
                    needsLayoutAdjust = false;

                    // The container's first two children must use LinearLayout params. Example: a
                    // 1920 px screen with a 168 px toolbar leaves 1752, giving 1051 on top and 700
                    // below; integer division drops the remainders, so the two can fall a pixel or
                    // two short of the total.
                    View topView = container.getChildAt(0);
                    View bottomView = container.getChildAt(1);
                    // 去掉标题栏后的高度按 3:2 分给上下两部分
                    int realHeight = VellezaConfig.getObject(VellezaConfig.Config.ScreenHeight, Integer.class) - toolbar.getHeight();
                    ((LinearLayout.LayoutParams) topView.getLayoutParams()).height =
                            realHeight * 3 / 5;
                    ((LinearLayout.LayoutParams) bottomView.getLayoutParams()).height =
                            realHeight * 2 / 5;

                    toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels this drawing pass.
                return false;
            }
        });
    }

    @Override
    public void onKeyClick(View v) {
        // Without an infrared device serial there is nothing to send to, so the user is told and
        // the press is dropped.
        if (deviceSerial == null) {
            ToastUtils.showToastRes(activity, R.string.tips_no_infrared_Device);
            return;
        }

        // A view whose guard is still busy from an earlier press is ignored; otherwise the guard
        // is marked busy here and handed to sendCommand along with the command.
        ClickGuard guard = ClickGuard.forView(v);
        if (guard.isBusy()) {
            return;
        }
        guard.busy = true;

        sendCommand(new int[]{
                device.getInfraredType().getId(),
                device.getIndex(),
                keyCodeMap.get(v.getId())
        }, guard);
    }
}
