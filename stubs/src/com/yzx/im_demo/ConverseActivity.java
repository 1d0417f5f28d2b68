/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.im_demo;

import android.app.Activity;
import android.content.Context;

import com.yzx.api.UCSCall;

import java.util.ArrayList;
import java.util.List;

/** The base of the SDK's call screens: ringing and the call log. */
public class ConverseActivity extends Activity {
    private static final List<CallRecord> callRecords = new ArrayList<>();

    /** Rings for an incoming call until UCSCall.stopRinging. */
    public void startRing(Context context) {
        UCSCall.startRinging(context);
    }

    /**
     * Logs a call: its kind (1 answered, 2 missed incoming, 3 unanswered outgoing), direction,
     * the other end's name, number and phone, the media (2 video), start time and duration.
     */
    public void addCallRecord(int kind, boolean incoming, String name, String number, String phone, int media,
                              String startTime, String duration) {
        synchronized (callRecords) {
            callRecords.add(new CallRecord(kind, incoming, name, number, phone, media, startTime, duration));
        }
    }

    public static List<CallRecord> getCallRecords() {
        synchronized (callRecords) {
            return new ArrayList<>(callRecords);
        }
    }

    public static class CallRecord {
        public final int kind;
        public final boolean incoming;
        public final String name;
        public final String number;
        public final String phone;
        public final int media;
        public final String startTime;
        public final String duration;

        CallRecord(int kind, boolean incoming, String name, String number, String phone, int media,
                   String startTime, String duration) {
            this.kind = kind;
            this.incoming = incoming;
            this.name = name;
            this.number = number;
            this.phone = phone;
            this.media = media;
            this.startTime = startTime;
            this.duration = duration;
        }
    }
}
