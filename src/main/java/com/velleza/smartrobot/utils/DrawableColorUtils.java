/*
 * Helpers for tinting a bitmap, building a ColorStateList from state/color pairs, and looking up a
 * resource id by name through the application's Resources.
 */
package com.velleza.smartrobot.utils;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.velleza.smartrobot.config.VellezaApplication;

public class DrawableColorUtils {

    /**
     * A copy of the bitmap painted in color, keeping its alpha.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps each source pixel's alpha and replaces its color with color, so transparent
        // areas stay transparent; the source bitmap itself is not drawn on.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * Each pair is {stateSet, {color}}.
     */
    public static ColorStateList createColorStateList(int[][]... pairs) {
        // Only the first color of each pair is read; pairs keep their order, and ColorStateList
        // uses the first state set that matches, so a catch-all empty state set should come last.
        int[][] states = new int[pairs.length][];
        int[] colors = new int[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            states[i] = pairs[i][0];
            colors[i] = pairs[i][1][0];
        }
        return new ColorStateList(states, colors);
    }

    public static int getResourceId(String packageName, String type, String name) {
        // getIdentifier returns 0 when no resource has that name and type.
        return VellezaApplication.getInstance().getResources().getIdentifier(name, type, packageName);
    }
}
