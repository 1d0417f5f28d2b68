package com.velleza.smartrobot.activity;

import com.velleza.smartrobot.R;

/**
 * 机顶盒遥控器: the set-top box has the TV remote's keys.
 */
public class SettopboxControlActivity extends TvControlActivity {

    @Override
    protected int getTitleRes() {
        return R.string.settopbox;
    }
}
