package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.design.widget.TabLayout;

import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.iot.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.robot.RobotServer;

/** The robot controlled over the IoT link, against the robot stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RobotControlTest {
    static final String ROBOT = "10000000000001";
    private AppStart start;
    private RobotServer.Robot robot;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        robot = start.robots.robot(ROBOT);
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** The seed user logs in; the main screen once its bound robots are loaded. */
    private Activity main() throws Exception {
        return start.logInToMain("demo", "demo123");
    }

    private static void waitForText(final TextView view, final String text) throws Exception {
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** Taps the first page of a banner. */
    private static void tapBanner(View root, int id) {
        ((ViewGroup) ((ViewGroup) root.findViewById(id)).getChildAt(0)).getChildAt(0).performClick();
    }

    /** The robot's battery shows on the home tab; a banner tap reads it again. */
    @Test
    public void batteryShownAndRefreshedByBannerTap() throws Exception {
        MainActivity main = (MainActivity) main();
        View home = main.fragments[0].getView();
        waitForText((TextView) home.findViewById(R.id.mRobotBatteryPercent), "80%");

        robot.battery = 35;
        tapBanner(home, R.id.mFlashView);
        waitForText((TextView) home.findViewById(R.id.mRobotBatteryPercent), "35%");

    }

    /** After login the main screen asks the robot for its battery again every 25 s. */
    @Test
    public void batteryPolledEvery25s() throws Exception {
        MainActivity main = (MainActivity) main();
        TextView percent = main.fragments[0].getView().findViewById(R.id.mRobotBatteryPercent);
        waitForText(percent, "80%");
        AppStart.idle(1000);
        int reads = Collections.frequency(robot.requests, Api.UnvarnishedTransmissionData);
        robot.battery = 35;
        AppStart.idle(25000);
        waitForText(percent, "35%");
        assertEquals(reads + 1, Collections.frequency(robot.requests, Api.UnvarnishedTransmissionData));
    }

    /** Opens a screen of the app by the intent the home tab uses for it. */
    private Activity open(Activity main, Class<? extends Activity> screen) throws Exception {
        main.startActivity(new Intent(main, screen));
        return start.next(main);
    }

    private static void touch(View button, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A held direction button resends its command until release, which sends stop once. */
    @Test
    public void heldButtonRepeatsUntilReleaseStops() throws Exception {
        Activity control = open(main(), ActionControlActivity.class);
        View up = control.findViewById(R.id.btn_up);
        touch(up, MotionEvent.ACTION_DOWN);
        waitForCommand("前进");
        robot.lastCommand = null;
        AppStart.idle(5000);
        assertEquals("前进", robot.lastCommand);

        touch(up, MotionEvent.ACTION_UP);
        waitForCommand("停止");
        robot.lastCommand = null;
        AppStart.idle(5000);
        assertNull(robot.lastCommand);
    }

    private void waitForCommand(final String command) throws Exception {
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return command.equals(robot.lastCommand);
            }
        });
    }

    /** The robot's 12 self-check results show green (working) and red (faulty). */
    @Test
    public void selfCheckShowsResults() throws Exception {
        final CheckSelfActivity check = (CheckSelfActivity) open(main(), CheckSelfActivity.class);
        robot.selfCheck[3] = 1;
        check.checkButton.performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return check.checkButton.isEnabled();
            }
        });
        for (int i = 0; i < 12; i++) {
            assertEquals("box " + i, i == 3 ? 0xFFE21625 : 0xFF424D55, check.checkBoxes[i].getCurrentTextColor());
        }
    }

    /** An offline robot is refused; a robot that never answers is reported and the check can run again. */
    @Test
    public void selfCheckOfflineAndNoReply() throws Exception {
        final CheckSelfActivity check = (CheckSelfActivity) open(main(), CheckSelfActivity.class);
        robot.online = false;
        check.checkButton.performClick();
        assertFalse(check.checkButton.isEnabled());
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return check.checkButton.isEnabled();
            }
        });
        assertEquals(check.getString(R.string.tips_send_failed), ShadowToast.getTextOfLatestToast());

        Device device = VellezaConfig.getCurrentDevice();
        device.LastLocation.IsOnline = false;
        VellezaConfig.putObject(VellezaConfig.Config.CurDevice, device);
        check.checkButton.performClick();
        assertTrue(check.checkButton.isEnabled());
        assertEquals(check.getString(R.string.tips_device_offline), ShadowToast.getTextOfLatestToast());
    }

    /** One-key recharge: the battery shows, a tap sends the robot to charge and its charging shows. */
    @Test
    public void rechargeEntersCharging() throws Exception {
        Activity recharge = open(main(), OneKeyRechargeActivity.class);
        TextView percent = recharge.findViewById(R.id.tv_electricity_percent);
        TextView tips = recharge.findViewById(R.id.tv_tips);
        waitForText(percent, "80");
        assertEquals(recharge.getString(R.string.one_key_recharge), tips.getText().toString());

        recharge.findViewById(R.id.container_electricity).performClick();
        assertEquals(recharge.getString(R.string.cancel_charging), tips.getText().toString());
        robot.charging = true;
        waitForCommand("进入充电");
        waitForText(tips, recharge.getString(R.string.charging));
    }

    /** One-key recharge reads the battery while shown; with the pile found, a second tap leaves charging. */
    @Test
    public void rechargePollsAndExitsCharging() throws Exception {
        Activity recharge = open(main(), OneKeyRechargeActivity.class);
        TextView percent = recharge.findViewById(R.id.tv_electricity_percent);
        TextView tips = recharge.findViewById(R.id.tv_tips);
        waitForText(percent, "80");
        robot.battery = 79;
        AppStart.idle(15000);
        waitForText(percent, "79");

        robot.pileFound = true;
        robot.battery = 78;
        View container = recharge.findViewById(R.id.container_electricity);
        container.performClick();
        waitForText(percent, "78");
        assertEquals("进入充电", robot.lastCommand);
        container.performClick();
        assertEquals(recharge.getString(R.string.one_key_recharge), tips.getText().toString());
        waitForCommand("退出充电");
    }

    /** The actions tab's local-actions page lists the action groups stored on the robot. */
    @Test
    public void actionsTabListsRobotActionGroups() throws Exception {
        robot.actionGroups.set(1, "nod");
        final Activity main = main();
        main.findViewById(R.id.btn_action).performClick();
        AppStart.idle(200);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(main.findViewById(R.id.viewpager)).containsAll(Arrays.asList("wave", "nod", "bow"));
            }
        });
    }
}
