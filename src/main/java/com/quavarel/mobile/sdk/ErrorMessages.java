package com.quavarel.mobile.sdk;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.net.CommandResult;

/**
 * 错误码转为给用户看的提示。
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * A network error always reads as such; otherwise the first non-empty text given, else the
     * general failure text with the code.
     */
    public static String getMessage(int code, String... texts) {
        if (code == CommandResult.CODE_NETWORK_ERROR) {
            return ResourceUtil.getString(R.string.cy_network_error);
        }
        if (texts != null) {
            for (String t : texts) {
                if (!TextUtils.isEmpty(t)) {
                    return t;
                }
            }
        }
        return ResourceUtil.getString(R.string.cy_tips_error) + " (" + code + ")";
    }

    public static String format(int code, String message) {
        return getMessage(code, message);
    }
}
