/*
 * Shows an AlertDialog titled with the tips string and the given message, with one OK button that
 * only closes it.
 */
package com.velleza.smartrobot.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.velleza.smartrobot.R;

/**
 * A tip the user confirms.
 */
public class TipsUtils {
    public static void showTips(Context context, CharSequence message) {
        new AlertDialog.Builder(context).setTitle(R.string.tips).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }
}
