/*
 * Drives an infrared fan remote screen, mapping each fan button to a numeric key code and sending
 * that code through sendCommand from the base class. The first pre-draw pass after the toolbar is
 * created splits the remaining screen height between the two panels in the container. The number
 * button opens a lazily built popup digit pad whose buttons reuse the same key-code table and send
 * path. Each send is wrapped in a ClickGuard so a button with a request in progress ignores
 * further taps.
 */
package com.velleza.smartrobot.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.DrawableColorUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.StatedButton;

public class FanControlActivity extends BaseInfraredDeviceControlActivity {

    // Button id -> infrared key code sent to the device
    private static final SparseArray<Integer>keyCodes=new SparseArray<>();
    static{
        // Digit buttons 1 to 9 map to consecutive codes 8 to 16, and no code is given for digit 0.
        keyCodes.put(R.id.btn_fan_switch, 1);
        keyCodes.put(R.id.btn_fan_low_speed, 20);
        keyCodes.put(R.id.btn_fan_middle_speed, 21);
        keyCodes.put(R.id.btn_fan_high_speed, 22);
        keyCodes.put(R.id.btn_fan_refrigeration, 18);
        keyCodes.put(R.id.btn_fan_sleep, 17);
        keyCodes.put(R.id.btn_fan_mode, 4);
        keyCodes.put(R.id.btn_fan_timer, 5);
        keyCodes.put(R.id.btn_fan_shake, 3);
        keyCodes.put(R.id.btn_fan_light, 6);
        keyCodes.put(R.id.btn_fan_wind, 19);
        keyCodes.put(R.id.btn_key_num_1, 8);
        keyCodes.put(R.id.btn_key_num_2, 9);
        keyCodes.put(R.id.btn_key_num_3, 10);
        keyCodes.put(R.id.btn_key_num_4, 11);
        keyCodes.put(R.id.btn_key_num_5, 12);
        keyCodes.put(R.id.btn_key_num_6, 13);
        keyCodes.put(R.id.btn_key_num_7, 14);
        keyCodes.put(R.id.btn_key_num_8, 15);
        keyCodes.put(R.id.btn_key_num_9, 16);
        keyCodes.put(R.id.btn_fan_anion, 7);

    }
    private ViewGroup container;
    /**
     * Stays true until the one-time height split in onPreDraw has run.
     */
    private boolean layoutPending=true;
    /**
     * Created on the first tap of the number button and reused after that.
     */
    private PopupWindow numberPanel;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fan_control);
        container = ViewUtils.findView(this,R.id.mContainer);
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
        toolbarTitle.setText(getString(R.string.fan) + "("+device.getName()+")");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The flag and the listener removal together make the split run once, even if a
                // pre-draw pass is already queued.
                if(toolbar.getViewTreeObserver().isAlive() && layoutPending){
                    layoutPending=false;
                    // Split the space below the toolbar 2:1 between the two panels
                    View topView=container.getChildAt(0);
                    View bottomView=container.getChildAt(1);
                    int screenHeight=VellezaConfig.getObject(VellezaConfig.Config.ScreenHeight,Integer.class);
                    // Example: a 1920 px screen with a 168 px toolbar leaves 1752 px, giving 1168
                    // px on top and 584 px below; integer division can drop a pixel, since 1000
                    // splits into 666 and 333.
                    int usefulHeight=screenHeight-toolbar.getHeight();
                    ((LinearLayout.LayoutParams)topView.getLayoutParams()).height=usefulHeight*2/3;
                    ((LinearLayout.LayoutParams)bottomView.getLayoutParams()).height=usefulHeight/3;
                    toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the frame being prepared, so the panels are not drawn
                // once at their old heights.
                return false;
            }
        });
    }
    private void showNumberPanel(){
        if(numberPanel==null){
            View mainView = View.inflate(this,R.layout.tv_number_panel,null);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ViewUtils.findChildView(mainView, R.id.panel).getLayoutParams();
            // Example: on a 1080 px wide screen where 48dp converts to 144 px, the panel is 936 px
            // wide and 936*4/3 = 1248 px tall.
            params.width = VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Integer.class) - DensityUtils.dpToPx(activity, 48);
            params.height=params.width*4/3;
            numberPanel = new PopupWindow(mainView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Digit buttons 0 to 9 are looked up by resource name, so the layout must define every
            // btn_key_num_0 to btn_key_num_9 id.
            for(int i=0;i<10;i++) {
                StatedButton btn = ViewUtils.findChildView(mainView, DrawableColorUtils.getResourceId("com.velleza.smartrobot", "id", "btn_key_num_" + i));
                btn.setOnClickListener(numberKeyListener);
            }
            StatedButton moreButton = ViewUtils.findChildView(mainView, R.id.btn_key_num_more);
            StatedButton hideButton = ViewUtils.findChildView(mainView, R.id.btn_key_num_hide);
            StatedButton btn3 = ViewUtils.findChildView(mainView, R.id.btn_key_num_0);
            // Button 0 and the more button are hidden, which leaves only digits that have an entry
            // in keyCodes.
            btn3.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            hideButton.setOnClickListener(numberKeyListener);
            mainView.setFocusable(true);
            numberPanel.setOutsideTouchable(true);
            numberPanel.setFocusable(true);
            // A transparent background lets the popup react to outside touches and back presses
            // without drawing anything behind the panel.
            numberPanel.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        numberPanel.showAtLocation(toolbarTitle, Gravity.CENTER,0,0);
    }

    private View.OnClickListener numberKeyListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(R.id.btn_key_num_hide==v.getId()){
                numberPanel.dismiss();
            }else{
                ClickGuard guard = ClickGuard.forView(v);
                if (guard.isBusy()) return;
                guard.busy = true;
                // The command array is the infrared type id, the device index and the button's key
                // code, the same shape onKeyClick sends.
                sendCommand(new int[]{device.getInfraredType().getId(), device.getIndex(),keyCodes.get(v.getId())},guard);
            }
        }
    };

    @Override
    public void onKeyClick(View v) {
        // Without a serial number the tap only shows a toast and sends nothing.
        if (deviceSerial == null) {
            ToastUtils.showToastRes(activity, R.string.tips_no_infrared_Device);
            return;
        }
        if(R.id.btn_fan_num!=v.getId()){
            ClickGuard guard = ClickGuard.forView(v);
            if (guard.isBusy()) return;
            guard.busy = true;
            sendCommand(new int[]{device.getInfraredType().getId(), device.getIndex(),keyCodes.get(v.getId())},guard);
        }else{
            showNumberPanel();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup window together with the activity.
        if(numberPanel!=null && numberPanel.isShowing()){
            numberPanel.dismiss();
            numberPanel=null;
        }
    }
}
