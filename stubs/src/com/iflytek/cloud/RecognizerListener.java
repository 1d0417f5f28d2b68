/*
 * Stand-in for the iFlytek MSC speech SDK (not served; a speech engine): only the members this
 * app calls.
 */
package com.iflytek.cloud;

import android.os.Bundle;

/** The events of one listening session. */
public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
