/*
 * Stand-in for the iFlytek MSC speech SDK (not served; a speech engine): only the members this
 * app calls.
 */
package com.iflytek.cloud;

/** A failed session: a code and what it means. */
public class SpeechError extends Exception {
    /** Listening ended with no text given. */
    public static final int NO_SPEECH = 10118;

    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
