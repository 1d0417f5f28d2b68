/*
 * Stand-in for com.widget.toast.CustomToast (a toast helper, not served): only the members this
 * app calls. A short toast of a rounded dark label; a new one replaces the one still showing.
 */
package com.widget.toast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
    private static Toast current;

    private final Toast toast;

    public CustomToast(Context context, CharSequence message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;
        TextView label = new TextView(app);
        label.setText(message);
        label.setTextColor(0xFFFFFFFF);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        label.setBackground(background);
        toast = new Toast(app);
        toast.setView(label);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public static void showCustomToast(Context context, String message) {
        new CustomToast(context, message).show();
    }

    /** Where it shows; 0 keeps the system's place. */
    public void setGravity(int gravity) {
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
    }

    public void show() {
        synchronized (CustomToast.class) {
            if (current != null) {
                current.cancel();
            }
            current = toast;
        }
        toast.show();
    }
}
