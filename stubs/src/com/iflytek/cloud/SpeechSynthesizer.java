/*
 * Stand-in for the iFlytek MSC speech SDK (not served; a speech engine): only the members this
 * app calls. There is no voice: each text given to startSpeaking is recorded, in order, and
 * readable through getSpokenTexts(); the listener hears begin, progress and completion on the
 * main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    private static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private volatile boolean speaking;
    private int session;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    /** Every text spoken so far, oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (spoken) {
            return new ArrayList<>(spoken);
        }
    }

    static void clearSpoken() {
        spoken.clear();
    }

    /** Sets one parameter; the key "params" with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        synchronized (parameters) {
            if ("params".equals(key) && value == null) {
                parameters.clear();
            } else {
                parameters.put(key, value);
            }
        }
        return true;
    }

    public String getParameter(String key) {
        synchronized (parameters) {
            return parameters.get(key);
        }
    }

    /** Records the text and plays the session's events through the listener; returns 0. */
    public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
        spoken.add(text);
        speaking = true;
        final int current = ++session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(current) || listener == null) {
                    return;
                }
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), null);
                listener.onSpeakProgress(100, 0, text.length());
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(current)) {
                    return;
                }
                speaking = false;
                if (listener != null) {
                    listener.onCompleted(null);
                }
            }
        });
        return 0;
    }

    private synchronized boolean isCurrent(int id) {
        return speaking && session == id;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public synchronized void stopSpeaking() {
        speaking = false;
        session++;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
