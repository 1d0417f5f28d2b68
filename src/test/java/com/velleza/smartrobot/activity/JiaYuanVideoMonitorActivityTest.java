/*
 * Logs in as a second user and opens the home screen's video-monitor cell, which leads through the
 * action-control screen and a launch screen into the JiaYuan monitor. A connected Wi-Fi network
 * and overlay permission are set first. The test then waits on the stub robot, first for the
 * incoming call and then for a movement command sent as pass-through text.
 */
package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.andexert.library.RippleView;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.yzxtcp.UCSManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;

import stubs.robot.RobotServer;

/** The JiaYuan robot's video monitor, opened from the home screen through its control screen. */
@RunWith(RobolectricTestRunner.class)
public class JiaYuanVideoMonitorActivityTest {
    /**
     * Serial number of the stub robot whose caller and pass-through messages are watched.
     */
    private static final String ROBOT = "10000000000007";
    private AppStart start;

    @After
    public void tearDown() {
        start.stop();
    }

    /** The monitor cell opens the control screen; its video button opens the JiaYuan monitor, which dials and moves the robot. */
    @Test
    public void monitorDialsAndMovesTheRobot() throws Exception {
        // AppStart is created inside the test rather than in a setUp method; tearDown stops it.
        start = new AppStart();
        Activity login = start.launch();
        start.logIn(login, "nana", "nana123");
        final Activity main = start.next(login);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two conditions must both hold: the current device is set after login, and the
                // monitor cell is present on the home screen.
                return VellezaConfig.getCurrentDevice() != null && main.findViewById(R.string.video_monitor) != null;
            }
        });
        // Reports an active, connected Wi-Fi network and allows overlays before the monitor is
        // opened.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowSettings.setCanDrawOverlays(true);

        DeviceManageActivityTest.tap((RippleView) main.findViewById(R.string.video_monitor));
        Activity control = start.next(main);
        assertEquals(ActionControlActivity.class, control.getClass());
        control.findViewById(R.id.btn_video).performClick();
        // A launch screen asks for permissions in between; once they are granted it starts the
        // monitor.
        Activity lunch = start.next(control);
        start.allowPermissions(lunch);
        final Activity monitor = start.next(lunch);
        assertEquals(JiaYuanVideoMonitorActivity.class, monitor.getClass());

        final RobotServer.Robot robot = start.robots.robot(ROBOT);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The robot's caller matching the signed-in UCS user id shows that the monitor
                // dialed the robot.
                return UCSManager.getUserId().equals(robot.caller);
            }
        });
        monitor.findViewById(R.id.btn_right_shaking_head).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The right-shake button's command reaches the robot as pass-through text.
                return robot.passThrough.contains("右摇头");
            }
        });
    }
}
