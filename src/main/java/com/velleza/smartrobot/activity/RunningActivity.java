package com.velleza.smartrobot.activity;

import android.os.Bundle;

/**
 * A screen shown before login, so BaseActivity's idle check leaves it alone (BaseActivity
 * compares the running screen with this class). It shows nothing of its own.
 */
public class RunningActivity extends BaseActivity {

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
    }
}
