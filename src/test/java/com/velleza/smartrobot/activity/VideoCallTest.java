package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.robotchat.RobotChatActivity;
import com.yzx.api.UCSCall;
import com.yzxtcp.UCSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import stubs.robot.RobotServer;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The video monitor, the video call and the intercom with the robot, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Serial number of the bound robot: incoming calls from it are taken, and device management
     * reselects it.
     */
    private static final String ROBOT = "10000000000001";
    private AppStart start;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        Activity login = start.launch();
        start.logIn(login, "demo", "demo123");
        main = start.next(login);
        // The current device is set only once the bound robots have loaded, so setup waits for it
        // before any test reads or replaces it.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return VellezaConfig.getCurrentDevice() != null;
            }
        });
        // the phone is on Wi-Fi
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** The monitor asks the permissions and the overlay page, dials the robot and works the call. */
    @Test
    public void monitorCallsAndMovesTheRobot() throws Exception {
        // With overlays refused, the launcher must go through the overlay settings page before it
        // opens the monitor.
        ShadowSettings.setCanDrawOverlays(false);
        LunchModeStartActivityForResultCompatibleActivity.relaunch(main, 113);
        Activity lunch = start.next(main);
        // The overlay request is looked for only after the launcher's runtime permissions are
        // granted here.
        start.allowPermissions(lunch);
        Intent overlay = shadowOf(lunch).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Returning RESULT_OK with overlays now allowed lets the launcher start the monitor and
        // finish itself.
        shadowOf(lunch).receiveResult(overlay, Activity.RESULT_OK, null);
        final Activity monitor = start.next(lunch);
        assertTrue(lunch.isFinishing());

        // the robot is told to keep quiet, then dialled; it answers and the time runs
        final RobotServer.Robot robot = start.robots.robot(ROBOT);
        // A non-empty call timer means the robot answered and the call is running, so the stub's
        // call state below is settled.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) monitor.findViewById(R.id.converse_time)).getText().length() > 0;
            }
        });
        // The stub keeps the dialling user id, which must be the app's signed-in UCS user.
        assertEquals(UCSManager.getUserId(), robot.caller);
        assertEquals("[slilent:]=true", robot.passThrough.get(0));
        assertTrue(UCSCall.isSpeakerphoneOn(monitor));

        // The speaker starts on, so one tap turns it off.
        monitor.findViewById(R.id.converse_call_speaker).performClick();
        assertFalse(UCSCall.isSpeakerphoneOn(monitor));
        // The mute tap must add exactly one entry to the capture list, measured against the count
        // taken just before it.
        int captures = UCSCall.getCaptures().size();
        monitor.findViewById(R.id.converse_call_mute).performClick();
        assertEquals(captures + 1, UCSCall.getCaptures().size());
        assertTrue(UCSCall.isMicMute());
        // The video button moves to the remote camera mode with camera index 1, and the switch
        // button then flips it to index 0.
        monitor.findViewById(R.id.converse_call_video).performClick();
        assertTrue(UCSCall.getCpsParamterDebug(monitor).contains("mode=REMOTECAMERA"));
        assertEquals(1, UCSCall.getCurrentCameraIndex());
        monitor.findViewById(R.id.converse_call_switch).performClick();
        assertEquals(0, UCSCall.getCurrentCameraIndex());

        // Each movement button sends its text command over pass-through. The stand-up button's
        // label turns to the squat text once its command is handled, which signals that both
        // commands went out.
        monitor.findViewById(R.id.btn_left_sideslip).performClick();
        monitor.findViewById(R.id.btn_stand_up).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return monitor.getString(R.string.squat).equals(((TextView) monitor.findViewById(R.id.btn_stand_up)).getText().toString());
            }
        });
        // The list shows the quiet command came before the moves and that nothing else was sent.
        assertEquals(Arrays.asList("[slilent:]=true", "左横移", "站立"), robot.passThrough);

        // Hanging up returns the call to IDLE at once, but the screen finishes only after a delay,
        // hence the 1200 ms of idle time before the check.
        monitor.findViewById(R.id.video_call_hangup).performClick();
        assertEquals(UCSCall.IDLE, UCSCall.getState());
        AppStart.idle(1200);
        assertTrue(monitor.isFinishing());
        // A cleared caller shows that the robot saw the hang-up.
        assertNull(robot.caller);
    }

    /** An offline robot takes no pass-through data: the monitor closes with no call placed. */
    @Test
    public void offlineRobotClosesTheMonitor() throws Exception {
        RobotServer.Robot robot = start.robots.robot(ROBOT);
        // While offline, the robot refuses pass-through, so the quiet command sent before dialling
        // fails.
        robot.online = false;
        ShadowSettings.setCanDrawOverlays(true);
        LunchModeStartActivityForResultCompatibleActivity.relaunch(main, 113);
        Activity lunch = start.next(main);
        start.allowPermissions(lunch);
        final Activity monitor = start.next(lunch);
        // The monitor finishes without any tap, which shows it closes itself on the failed send.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return monitor.isFinishing();
            }
        });
        assertEquals(UCSCall.IDLE, UCSCall.getState());
        assertNull(robot.caller);
    }

    /** A refused camera or microphone closes the screen with nothing opened. */
    @Test
    public void refusedPermissionCloses() throws Exception {
        LunchModeStartActivityForResultCompatibleActivity.relaunch(main, 112);
        Activity lunch = start.next(main);
        // Reads the permissions the launcher asked for, so that the refusal below answers each one
        // of them.
        String[] asked = shadowOf(lunch).getLastRequestedPermission().requestedPermissions;
        // Removes any activity started before the refusal, so the final null check sees only what
        // the refusal itself starts.
        shadowOf(lunch).getNextStartedActivity();
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Feeds the denial back with the launcher's own request code, as the system would.
        lunch.onRequestPermissionsResult(shadowOf(lunch).getLastRequestedPermission().requestCode, asked, refused);
        assertTrue(lunch.isFinishing());
        assertEquals(null, shadowOf(lunch).getNextStartedActivity());
    }

    /** The intercom opens the robot chat; device management reselects the current robot on return. */
    @Test
    public void intercomAndDeviceManagement() throws Exception {
        LunchModeStartActivityForResultCompatibleActivity.relaunch(main, 115);
        Activity lunch = start.next(main);
        start.allowPermissions(lunch);
        // Once permissions are granted, this code leads straight to the robot chat, and the
        // launcher finishes.
        assertEquals(RobotChatActivity.class.getName(), shadowOf(lunch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lunch.isFinishing());

        LunchModeStartActivityForResultCompatibleActivity.relaunch(main, 114);
        lunch = start.next(main);
        // This code has no permission step: the launcher starts device management for a result.
        Intent manage = shadowOf(lunch).getNextStartedActivityForResult().intent;
        assertEquals(DeviceManageActivity.class.getName(), manage.getComponent().getClassName());
        // Clearing the selected bind before the result lets the final check prove that the
        // launcher restores it on return.
        VellezaConfig.putObject(VellezaConfig.Config.CurDeviceBind, (Object) null);
        shadowOf(lunch).receiveResult(manage, Activity.RESULT_OK, null);
        assertTrue(lunch.isFinishing());
        assertEquals(ROBOT, VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Serialnumber);
    }

    /** A call from the bound robot is taken; one from any other caller is hung up. */
    @Test
    public void incomingCallOnlyFromBoundRobot() throws Exception {
        // peerDial plays an incoming call from the given id. After answering, a short idle lets
        // the app keep or reject the call.
        UCSCall.peerDial(main, ROBOT);
        UCSCall.answer("");
        AppStart.idle(100);
        assertEquals(UCSCall.TALKING, UCSCall.getState());
        UCSCall.hangUp("");

        // The app hangs up a call from any other id, so the state is back to IDLE even after
        // answering.
        UCSCall.peerDial(main, "20000000000002");
        UCSCall.answer("");
        AppStart.idle(100);
        assertEquals(UCSCall.IDLE, UCSCall.getState());
    }
}
