/*
 * Runs a robot self-check and shows its result on twelve checkboxes. The button sends a check
 * request to the current device over the IoT link. The reply's content bytes then colour the boxes
 * one by one, with byte i driving box i: zero shows the green drawable and any other value the red
 * one. The layout's checkbox container must have at least twelve children in order, and the reply
 * must carry at least twelve bytes. Each box is updated 350 ms after the previous one, and the
 * button comes back only with the last box.
 */
package com.velleza.smartrobot.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

public class CheckSelfActivity extends BaseActivity {
    /**
     * The array length sets how many container children are taken and how many reply bytes are
     * read.
     */
    CheckBox[] checkBoxes = new CheckBox[12];
    /**
     * Index 0 is the grey reset look, 1 green and 2 red; checkColors uses the same indices for the
     * text.
     */
    Drawable[] checkDrawables = new Drawable[3];
    int[] checkColors = new int[3];
    Button checkButton;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.self_check);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_self);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        checkButton = (Button) ViewUtils.findView(this, R.id.btn_check_self);
        ViewGroup checkbox = (ViewGroup) ViewUtils.findView(this, R.id.checkboxs);

        checkDrawables[0] = activity.getResources().getDrawable(R.drawable.checkbox_grey);
        // Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing for a drawable without bounds.
        checkDrawables[0].setBounds(0, 0, checkDrawables[0].getIntrinsicWidth(), checkDrawables[0].getIntrinsicHeight());

        checkDrawables[1] = activity.getResources().getDrawable(R.drawable.checkbox_green);
        checkDrawables[1].setBounds(0, 0, checkDrawables[1].getIntrinsicWidth(), checkDrawables[1].getIntrinsicHeight());

        checkDrawables[2] = activity.getResources().getDrawable(R.drawable.checkbox_red);
        checkDrawables[2].setBounds(0, 0, checkDrawables[2].getIntrinsicWidth(), checkDrawables[2].getIntrinsicHeight());

        checkColors[0] = 0xFFB1BAC2;
        checkColors[1] = 0xFF424D55;
        checkColors[2] = 0xFFE21625;

        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i] = (CheckBox) checkbox.getChildAt(i);
            // Boxes are display-only, so the user can't toggle them; their state is shown only
            // through drawable and text colour.
            checkBoxes[i].setEnabled(false);
        }

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the current device, its last location and the
                // online flag are all present; otherwise the offline toast is shown.
                if (VellezaConfig.getCurrentDevice() != null && VellezaConfig.getCurrentDevice().LastLocation != null
                        && VellezaConfig.getCurrentDevice().LastLocation.IsOnline) {
                    // Every box goes back to grey before a new run, so results from an earlier
                    // check don't linger.
                    for (int i = 0; i < checkBoxes.length; i++) {
                        checkBoxes[i].setCompoundDrawables(null, null, checkDrawables[0], null);
                        checkBoxes[i].setTextColor(checkColors[0]);
                    }
                    checkButton.setBackgroundResource(R.drawable.btn_checkself_off);
                    checkButton.setText(R.string.start_check_self);

                    IotConfig curIotConfig = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                    try {
                        IotConfig newConfig = (IotConfig) curIotConfig.clone();
                        curIotConfig = newConfig;
                        curIotConfig.timeout = 8000;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    DataPackage pkg = new DataPackage();
                    pkg.setApi(Api.ExcuteRobotCheckSelf);
                    pkg.setDestAddr(DataPackage.Address.create(curIotConfig.remoteAddress, false));
                    pkg.setSrcAddr(DataPackage.Address.create(curIotConfig.localAddress, false));
                    pkg.content = new byte[]{0};
                    // The button stays disabled until the reply is handled, so two checks can't
                    // overlap.
                    checkButton.setEnabled(false);
                    iotManager.sendRequest(curIotConfig, pkg, new IotRequest() {
                        @Override
                        public void onResult(boolean success, DataPackage response) {
                            // No reply (a timeout hands over null): the check is reported failed.
                            if (!success || response == null) {
                                checkButton.setEnabled(true);
                                checkButton.setBackgroundResource(R.drawable.btn_checkself_on);
                                checkButton.setText(R.string.self_check);
                                ToastUtils.showToastRes(activity, R.string.tips_send_failed);
                                return;
                            }
                            final byte[] content = response.content;
                            for (int i = 0; i < checkBoxes.length; i++) {
                                final int index = i;
                                // The delay is 350*(i+1) ms, so box 0 updates at 350 ms and box 11
                                // at 4200 ms, which reveals the results in sequence.
                                postDelayed3(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkBoxes[index].setCompoundDrawables(null, null,
                                                checkDrawables[content[index] == 0 ? 1 : 2], null);
                                        checkBoxes[index].setTextColor(checkColors[content[index] == 0 ? 1 : 2]);
                                        // Only the last box's runnable restores the button and
                                        // announces completion, because it runs after all the
                                        // others.
                                        if (index == checkBoxes.length - 1) {
                                            checkButton.setEnabled(true);
                                            checkButton.setBackgroundResource(R.drawable.btn_checkself_on);
                                            checkButton.setText(R.string.self_check);
                                            ToastUtils.showToastRes(activity, R.string.tips_check_self_complete);
                                        }
                                    }
                                }, 350 * (i + 1));
                            }
                        }
                    });
                } else {
                    ToastUtils.showToastRes(activity, R.string.tips_device_offline);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
