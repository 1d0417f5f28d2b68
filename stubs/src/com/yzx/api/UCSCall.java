/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. Calls go to the other end over loopback; the devices are records.
 */
package com.yzx.api;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.yzx.tools.UIDfineAction;
import com.yzxtcp.UCSManager;
import com.yzxtcp.tools.tcp.ServiceLink;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One call at a time, as a state machine told through the SDK's broadcasts: dial (UIDfineAction
 * ACTION_DIAL) rings the other end through the service (ACTION_DIAL_STATE ringing); when it answers
 * ACTION_ANSWER follows, then ACTION_CALL_TIME each second until either end hangs up, and when it
 * doesn't the call ends (ACTION_DIAL_STATE no answer). The cameras are
 * devices: their views, modes, rotation and snapshots are state and records.
 */
public class UCSCall {
    public static final int IDLE = 0;
    public static final int DIALING = 1;
    public static final int INCOMING = 2;
    public static final int TALKING = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<String> captures = new ArrayList<>();

    private static Context context;
    private static int state = IDLE;
    private static String peer;
    private static long talkStart;
    private static boolean ringing;
    private static boolean callRinging;
    private static boolean micMute;
    private static boolean preview;
    private static UCSCameraType videoMode = UCSCameraType.ALL;
    private static int cameraIndex;
    private static int rotation;
    private static int frames;

    private static final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (state != TALKING) {
                return;
            }
            long seconds = (SystemClock.uptimeMillis() - talkStart) / 1000;
            broadcast(new Intent(UIDfineAction.ACTION_CALL_TIME)
                    .putExtra("timer", String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)));
            handler.postDelayed(this, 1000);
        }
    };

    /** Dials a user; without a login the call fails at once with the no-network state. */
    public static synchronized void dial(Context ctx, int type, final String uid) {
        context = ctx.getApplicationContext();
        if (state != IDLE || uid == null) {
            return;
        }
        if (!UCSManager.isConnected()) {
            broadcastState(UIDfineAction.STATE_NO_NETWORK);
            return;
        }
        state = DIALING;
        peer = uid;
        callRinging = true;
        broadcastState(UIDfineAction.STATE_RINGING);
        ServiceLink.send(new ServiceLink.Reply() {
            @Override
            public void onReply(String reply) {
                synchronized (UCSCall.class) {
                    if (state != DIALING || !uid.equals(peer)) {
                        return;
                    }
                    if ("ANSWER".equals(reply)) {
                        talk();
                    } else {
                        end();
                        broadcastState(UIDfineAction.STATE_NO_ANSWER);
                    }
                }
            }
        }, "DIAL", UCSManager.getUserId(), uid);
    }

    /** The other end calls this user; the call rings here until answer or hangUp. */
    public static synchronized void peerDial(Context ctx, String fromId) {
        context = ctx.getApplicationContext();
        if (state == IDLE) {
            state = INCOMING;
            peer = fromId;
        }
    }

    /** The other end hangs up. */
    public static synchronized void peerHangUp() {
        if (state != IDLE) {
            end();
            broadcastState(UIDfineAction.STATE_HUNG_UP_THERE);
        }
    }

    public static synchronized void answer(String callId) {
        if (state == INCOMING) {
            talk();
        }
    }

    /** Hangs up; the other end is told. */
    public static synchronized void hangUp(String callId) {
        if (state != IDLE) {
            end();
            ServiceLink.send(null, "HANGUP", UCSManager.getUserId(), peer);
        }
    }

    /** The state (IDLE, DIALING, INCOMING, TALKING) and the other end, for a reader. */
    public static synchronized int getState() {
        return state;
    }

    public static synchronized String getPeer() {
        return peer;
    }

    private static void talk() {
        state = TALKING;
        callRinging = false;
        ringing = false;
        talkStart = SystemClock.uptimeMillis();
        broadcast(new Intent(UIDfineAction.ACTION_ANSWER).putExtra("callId", peer));
        handler.postDelayed(ticker, 1000);
    }

    private static void end() {
        state = IDLE;
        ringing = false;
        callRinging = false;
        preview = false;
        handler.removeCallbacks(ticker);
    }

    private static void broadcastState(int code) {
        broadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE).putExtra("state", code));
    }

    private static void broadcast(Intent intent) {
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /** Rings here for an incoming call. */
    public static synchronized void startRinging(Context ctx) {
        ringing = true;
    }

    public static synchronized void stopRinging(Context ctx) {
        ringing = false;
    }

    /** Stops the ring-back tone of an outgoing call. */
    public static synchronized void stopCallRinging(Context ctx) {
        callRinging = false;
    }

    public static synchronized boolean isRinging() {
        return ringing || callRinging;
    }

    public static void setSpeakerphone(Context ctx, boolean on) {
        ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    public static boolean isSpeakerphoneOn(Context ctx) {
        return ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }

    public static synchronized void setMicMute(boolean mute) {
        micMute = mute;
    }

    public static synchronized boolean isMicMute() {
        return micMute;
    }

    /** Takes the views the remote and local pictures are shown in. */
    public static synchronized void initCameraConfig(Context ctx, LinearLayout remote, LinearLayout local) {
        context = ctx.getApplicationContext();
    }

    public static synchronized void switchVideoMode(UCSCameraType type) {
        videoMode = type;
        preview = true;
    }

    public static synchronized void refreshCamera(UCSCameraType type, UCSFrameType frame) {
        if (type != UCSCameraType.BACKGROUNDCAMERA) {
            videoMode = type;
        }
        preview = true;
    }

    public static synchronized void closeCamera(UCSCameraType type) {
        preview = false;
    }

    public static synchronized boolean isCameraPreviewStatu(Context ctx) {
        return preview;
    }

    public static synchronized void switchCameraDevice(int index, RotateType rotate) {
        cameraIndex = index;
    }

    public static synchronized int getCurrentCameraIndex() {
        return cameraIndex;
    }

    public static synchronized void videoUpdateLocalRotation(int orientationMode, int angle) {
        rotation = angle;
    }

    /** Records a snapshot of a camera under dir/fileName; there is no picture to write. */
    public static synchronized void videoCapture(UCSCameraType type, String fileName, String dir) {
        captures.add(new File(dir, fileName).getPath());
    }

    public static synchronized List<String> getCaptures() {
        return new ArrayList<>(captures);
    }

    /** Whether the app feeds the video itself; it does not here. */
    public static boolean getVideoExternCapture() {
        return false;
    }

    public static synchronized void VideoIncomingFrame(byte[] frame, int length) {
        frames++;
    }

    /** A line of call figures for the debug view. */
    public static synchronized String getCpsParamterDebug(Context ctx) {
        return String.format(Locale.ROOT, "state=%d peer=%s mode=%s camera=%d rotation=%d preview=%b mute=%b frames=%d",
                state, peer, videoMode, cameraIndex, rotation, preview, micMute, frames);
    }
}
