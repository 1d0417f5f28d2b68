/*
 * Stand-in for the iFlytek MSC speech SDK (not served; a speech engine): only the members this
 * app calls. The app listens through RecognizerDialog, where typed text stands in for speech;
 * this engine only holds its session state.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }

    public boolean destroy() {
        listening = false;
        return true;
    }
}
