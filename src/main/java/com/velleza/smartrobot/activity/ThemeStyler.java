package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velleza.smartrobot.entity.Device_Bind;

/**
 * Follows its activity's lifecycle (BaseActivity.lifecycle) and styles its views: applyTheme
 * colours the screen, styleFor styles one view or value by its view id, updateForDevice adapts
 * the screen to the bound device. Each hook does nothing unless overridden.
 */
public class ThemeStyler {

    /**
     * Applies the theme; the activity calls it once its views exist.
     */
    public void start() {
        applyTheme();
    }

    public void applyTheme() {
    }

    /**
     * Returns v styled for the view with this id, or v itself.
     */
    public <T> T styleFor(int id, T v) {
        return v;
    }

    public void updateForDevice(Device_Bind deviceBind) {
    }

    public void onStartActivityForResult(Intent intent, int requestCode) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
