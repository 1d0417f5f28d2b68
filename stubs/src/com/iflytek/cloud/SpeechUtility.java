/*
 * Stand-in for the iFlytek MSC speech SDK (not served; a speech engine): only the members this
 * app calls.
 */
package com.iflytek.cloud;

import android.content.Context;

/** The SDK's one-time set-up with the app's parameters ("appid=..."). */
public class SpeechUtility {
    private static SpeechUtility utility;

    final Context context;
    final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    /** Sets the SDK up for this process; the record of spoken text starts empty. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context, params);
        SpeechSynthesizer.clearSpoken();
        return utility;
    }
}
