/*
 * Small helpers for a view's parent ViewGroup and its background.
 */
package com.velleza.smartrobot.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ParentViewUtils {

    public static ViewGroup getParentGroup(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        // Null for a null view, a detached view, or a parent that is not a ViewGroup, such as the
        // view root.
        return parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
