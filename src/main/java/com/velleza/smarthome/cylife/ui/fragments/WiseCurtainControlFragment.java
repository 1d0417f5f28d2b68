/*
 * Drives a smart curtain: a percent label and a 0-100 seek bar show how far it is open, and three
 * keys open, pause or close it. The view is built in code. The bar sends one adjust command when
 * the user lets go, and the keys send their commands through onClick. onDeviceChanged rewrites the
 * label and the bar from the curtain's reported open percentage. Every command reports back
 * through commandCallback.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavarel.mobile.sdk.dev.WiseCurtain;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;

/**
 * 智能窗帘: open, pause, close, and the bar that sets how far it is open (0-100%).
 */
public class WiseCurtainControlFragment extends BaseDeviceControlFragment implements View.OnClickListener {
    /**
     * Order matters: a key's index here is also its tag and the case it selects in onClick (0
     * open, 1 pause, 2 close).
     */
    private static final int[] KEYS = {R.string.cy_open, R.string.cy_pause, R.string.cy_close};
    private WiseCurtain curtain;
    private TextView percentText;
    private SeekBar percentBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The device handed to this screen must be a WiseCurtain, or this cast throws.
        curtain = (WiseCurtain) device;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        int padding = DensityUtil.dp2px(activity, 16);
        root.setPadding(padding, padding, padding, padding);
        percentText = new TextView(activity);
        percentText.setGravity(Gravity.CENTER);
        percentText.setTextSize(22);
        root.addView(percentText);
        percentBar = new SeekBar(activity);
        percentBar.setMax(100);
        percentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The command is sent only when the drag ends, so one drag from 20 to 70 issues a
                // single adjust(70) rather than one per step. setProgress from onDeviceChanged
                // never reaches this method, so refreshing the bar sends no command.
                curtain.adjust(seekBar.getProgress(), commandCallback());
            }
        });
        root.addView(percentBar);
        LinearLayout keys = new LinearLayout(activity);
        for (int i = 0; i < KEYS.length; i++) {
            Button key = new Button(activity);
            key.setText(KEYS[i]);
            key.setTag(i);
            key.setOnClickListener(this);
            // Width 0 with weight 1 gives the three keys equal shares of the row.
            keys.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(keys);
        rootView = root;
        // Called last, once percentText and percentBar exist for onDeviceChanged to write to.
        loadDeviceStatus();
        return rootView;
    }

    @Override
    protected void onDeviceChanged() {
        // A curtain reporting 40 shows the open-percent label followed by " 40%" and moves the bar
        // to 40.
        percentText.setText(getString(R.string.cy_open_percent) + " " + curtain.getOpenPercentage() + "%");
        percentBar.setProgress(curtain.getOpenPercentage());
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 0:
                curtain.open(commandCallback());
                break;
            case 1:
                curtain.pause(commandCallback());
                break;
            case 2:
                curtain.close(commandCallback());
                break;
        }
    }
}
