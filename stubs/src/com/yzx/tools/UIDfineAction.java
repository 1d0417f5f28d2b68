/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.tools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The broadcasts of the calling SDK and the call states they carry. */
public class UIDfineAction {
    /** Asks the SDK to dial: extras "call_uid" (who) and "type". */
    public static final String ACTION_DIAL = "com.yzx.action.DIAL";
    /** A call state changed: extra "state", one of the dialState codes. */
    public static final String ACTION_DIAL_STATE = "com.yzx.action.DIAL_STATE";
    /** The call was answered: extra "callId", the other end. */
    public static final String ACTION_ANSWER = "com.yzx.action.ANSWER";
    /** Each second of a call: extra "timer", the time talked as mm:ss. */
    public static final String ACTION_CALL_TIME = "com.yzx.action.CALL_TIME";
    /** The connection quality changed: extras "state" and "videomsg". */
    public static final String ACTION_NETWORK_STATE = "com.yzx.action.NETWORK_STATE";
    /** This user was logged in elsewhere and logged out here. */
    public static final String ACTION_NET_ERROR_KICKOUT = "com.yzx.action.NET_ERROR_KICKOUT";
    /** The app stops redialling a call: extra "isStopRecall". */
    public static final String ACTION_CALL_STOP_RECALL_TIMER = "com.yzx.action.CALL_STOP_RECALL_TIMER";

    public static final int STATE_NO_ANSWER = 300213;
    public static final int STATE_RINGING = 300222;
    public static final int STATE_HUNG_UP_THERE = 300226;
    public static final int STATE_NO_NETWORK = 300318;

    /** The text shown for each call state. */
    public static final Map<Integer, String> dialState;

    static {
        Map<Integer, String> states = new HashMap<>();
        states.put(STATE_NO_ANSWER, "对方无应答");
        states.put(STATE_RINGING, "对方振铃中");
        states.put(STATE_HUNG_UP_THERE, "对方已挂断");
        states.put(STATE_NO_NETWORK, "当前处于无网络状态");
        dialState = Collections.unmodifiableMap(states);
    }
}
