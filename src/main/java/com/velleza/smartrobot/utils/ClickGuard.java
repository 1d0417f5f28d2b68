package com.velleza.smartrobot.utils;

import android.os.SystemClock;
import android.view.View;

import com.velleza.smartrobot.R;

/**
 * Keeps a view from acting on repeated clicks: busy is set while its work runs, and a click
 * within delayMillis of the last accepted one is dropped too.
 */
public class ClickGuard {
    public boolean busy;
    public long delayMillis = 500;
    private long lastClickTime;

    /**
     * The view's guard, created on first use and kept in the view's tags.
     */
    public static ClickGuard forView(View view) {
        ClickGuard guard = (ClickGuard) view.getTag(R.id.tag_click_guard);
        if (guard == null) {
            guard = new ClickGuard();
            view.setTag(R.id.tag_click_guard, guard);
        }
        return guard;
    }

    public boolean isBusy() {
        if (busy) return true;
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < delayMillis) return true;
        lastClickTime = now;
        return false;
    }
}
