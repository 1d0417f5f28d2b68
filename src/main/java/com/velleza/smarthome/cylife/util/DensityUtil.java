package com.velleza.smarthome.cylife.util;

import android.content.Context;

/**
 * dp to pixel conversion and the screen size.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel, e.g. 16dp at density 1.5 gives 24 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
