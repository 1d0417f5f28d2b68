/*
 * Toast helpers for text or string resources, long or short, plus a factory for the
 * com.widget.toast CustomToast.
 */
package com.velleza.smartrobot.utils;

import android.content.Context;
import android.widget.Toast;

import com.widget.toast.CustomToast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        // LENGTH_LONG here and in showToastRes; the showShort variants use LENGTH_SHORT.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        // resId must name a string resource; Toast throws Resources.NotFoundException otherwise.
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showShortToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static CustomToast makeToast(Context context, CharSequence text) {
        return new CustomToast(context, text);
    }
}
