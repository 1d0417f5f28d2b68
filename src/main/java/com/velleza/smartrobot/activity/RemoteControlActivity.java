/*
 * Lets the user choose which kind of appliance to set up. Each type button's view id picks an
 * InfraredTools.InfraredDeviceType, and that type goes as an extra to the brand search screen. The
 * layout and toolbar are set up in loadViewAndDataAfterOnCreate, before any button click can
 * arrive.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velleza.smartrobot.R;

import cc.velleza.smarthome.utils.InfraredTools;

/**
 * 遥控器: the kinds of appliance the robot can learn to control; the chosen kind goes on to the
 * brand list (SearchInfraredDeviceActivity, extra "Extra_InfraredDeviceType").
 */
public class RemoteControlActivity extends BaseActivity {

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.remote_control);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remote_control);
        // Runs after setContentView, so the layout whose toolbar it configures is already in
        // place.
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
    }

    @Override
    public void onButtonClick(View view) {
        InfraredTools.InfraredDeviceType type;
        switch (view.getId()) {
            case R.id.btn_type_arc:
                type = InfraredTools.InfraredDeviceType.Arc;
                break;
            case R.id.btn_type_tv:
                type = InfraredTools.InfraredDeviceType.TV;
                break;
            case R.id.btn_type_dvd:
                type = InfraredTools.InfraredDeviceType.DVD;
                break;
            case R.id.btn_type_stb:
                type = InfraredTools.InfraredDeviceType.STB;
                break;
            case R.id.btn_type_fan:
                type = InfraredTools.InfraredDeviceType.Fan;
                break;
            // Any id not listed above falls back to Projector, so every click on this screen still
            // opens the brand list with some type.
            default:
                type = InfraredTools.InfraredDeviceType.Projector;
                break;
        }
        Intent intent = new Intent(activity, SearchInfraredDeviceActivity.class);
        // The key must match the one the brand list reads, or that screen gets no type.
        intent.putExtra("Extra_InfraredDeviceType", type);
        startActivityWithAnimation(intent);
    }
}
