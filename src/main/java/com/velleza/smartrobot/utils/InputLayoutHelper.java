/*
 * Turns on a TextInputLayout's error display and sets the top margin of its last child.
 */
package com.velleza.smartrobot.utils;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves a TextInputLayout's error line down by topPx.
 */
public class InputLayoutHelper {
    public static void adjustErrorLayout(TextInputLayout layout, int topPx) {
        // Errors are enabled before the last child is looked up; its margin is changed only when
        // that child has margin layout params.
        layout.setErrorEnabled(true);
        View last = layout.getChildAt(layout.getChildCount() - 1);
        if (last != null && last.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) last.getLayoutParams()).topMargin = topPx;
            last.requestLayout();
        }
    }
}
