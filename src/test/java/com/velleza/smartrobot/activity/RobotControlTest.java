package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.robot.RobotServer;

/** Issue 10: the robot controlled over the IoT link, against the robot stand-in. */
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
        Activity login = start.launch();
        start.logIn(login, "demo", "demo123");
        final Activity main = start.next(login);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((VellezaApplication) main.getApplication()).getStateCode() > 0;
            }
        });
        return main;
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
}
