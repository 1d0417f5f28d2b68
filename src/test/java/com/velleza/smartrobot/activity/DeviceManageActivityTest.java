package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** Logs in as demo and opens "my devices" from the "my" tab. */
    static Activity openMyDevices(AppStart start) throws Exception {
        Activity login = start.launch();
        start.logIn(login, "demo", "demo123");
        Activity main = start.next(login);
        main.findViewById(R.id.btn_my).performClick();
        AppStart.idle(200);
        main.findViewById(R.id.btn_my_devices).performClick();
        Activity lunch = start.next(main);
        return start.next(lunch);
    }

    /** The row of the list now showing in the activity's container that shows the text. */
    static View row(final Activity activity, final String text) throws Exception {
        final View[] row = new View[1];
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = shownList(activity);
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    if (AppStart.texts(list.getChildAt(i)).toString().contains(text)) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    private static RecyclerView shownList(Activity activity) {
        View found = null;
        for (View v : activity.findViewById(R.id.container).getTouchables()) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p instanceof RecyclerView && p.isShown()) {
                    found = p;
                }
            }
        }
        return (RecyclerView) found;
    }

    /** The user confirms the dialog now showing. */
    static void confirm() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(200);
    }

    /** The main guardian sees the robot, opens its users, withdraws grandpa's authorisation and unbinds grandpa. */
    @Test
    public void mainGuardianManagesBindUsers() throws Exception {
        Activity devices = openMyDevices(start);
        View robot = row(devices, "10000000000001");
        String shown = AppStart.texts(robot).toString();
        assertTrue(shown, shown.contains("10000000000001") && shown.contains("在线") && shown.contains("主监护人"));

        robot.performClick();
        final View grandpa = row(devices, "grandpa");
        grandpa.findViewById(R.id.switch_authorize).performClick();
        confirm();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !start.backend.bindings("10000000000001").get(1).get("IsEnable").getAsBoolean();
            }
        });

        grandpa.findViewById(R.id.btn_unbind).performClick();
        confirm();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.backend.bindings("10000000000001").size() == 1;
            }
        });
    }
}
