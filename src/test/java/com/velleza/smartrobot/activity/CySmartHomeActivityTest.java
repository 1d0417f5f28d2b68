/*
 * Robolectric tests that drive the app's smart-home screens end to end against the home model held
 * in start.cloud.home. Each test seeds a user, and often devices, into that model with the phone,
 * password and home shared by the test class. It then opens the smart-home screen with
 * openSmartHome, clicks views or dialog buttons, and follows each new activity with start.next.
 * Because loading and cloud calls finish asynchronously, each step polls with AppStart.waitFor
 * until either the UI or the stored device records reflect the action. Notifications are read from
 * Robolectric's notification shadow after ShareMsgDataCenter.wakeWorker() has been called.
 */
package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;
import com.velleza.smarthome.cylife.ui.fragments.NewDeviceFoundMsgListFragment;
import com.velleza.smarthome.cylife.ui.fragments.SecurityListFragment;
import com.velleza.smarthome.cylife.ui.fragments.SocketControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.TempAdjustingLEDControlFragment;
import com.velleza.smarthome.cylife.ui.fragments.TouchSwitchControlFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.Device;
import com.velleza.smarthome.cylife.ui.fragments.BindHubDeviceGuideUIFragment;
import com.velleza.smarthome.cylife.ui.fragments.SmartHostListFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.cloud.SmartHome;

/**
 * The start field and the PHONE, PASSWORD and HOME values used throughout are not declared here,
 * and the tests reassign start when they need a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public class CySmartHomeActivityTest extends CySmartHomeTestBase {
    /** With a smart-home account, the cell logs into the SDK and shows the home's devices. */
    @Test
    public void smartHomeCellShowsTheHome() throws Exception {
        // The account is given PASSWORD, the password the app logs in with, unlike the
        // registration test, which seeds no account or a different password and so has to pass a
        // dialog first.
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        addDevice(9, "客厅插座");
        Activity home = openSmartHome("demo", "demo123");
        // The device list fills in asynchronously, so this polls for one row first; the text
        // snapshot below is taken only after that row has appeared.
        AppStart.waitFor(shows(home, "客厅插座"));
        List<String> texts = AppStart.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("主机"));
    }

    /**
     * A phone without a smart-home account is offered registration, one with another password a
     * reset; after either the account takes the app's password and the home opens.
     */
    @Test
    public void missingAccountIsRegisteredAndWrongPasswordReset() throws Exception {
        // The loop runs twice: first with no account on the cloud, which should lead to the
        // registration offer, and then with the phone registered under another password, which
        // should lead to the reset offer.
        for (boolean registered : new boolean[]{false, true}) {
            if (registered) {
                // The second pass stops the first app and builds a new AppStart, so it starts
                // without the account registered in the first pass and with only the old-password
                // user seeded below.
                start.stop();
                start = new AppStart();
                start.cloud.home.addUser(PHONE, "an-old-password", "小明", HOME);
            }
            final FragmentActivity home = openSmartHome("demo", "demo123");
            AppStart.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Both offers come up as an AlertDialog, so the wait checks the type and that
                    // it is showing before its positive button is clicked.
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Success is judged by a MainFragment appearing among the activity's fragments, which
            // in the other tests is the screen reached after logging in.
            AppStart.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                        if (f instanceof MainFragment) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /** The hub is added by scanning its QR code through the hosts screen and the bind guide. */
    @Test
    public void hubIsAddedByItsQrCode() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        JsonObject hub = new JsonObject();
        hub.addProperty("chip_id", "hub-chip-1");
        // The same trans_id string is encoded into the QR picture below, which ties the scanned
        // code to this found hub.
        hub.addProperty("trans_id", "bind-req-1");
        hub.addProperty("dev_type", "50");
        hub.addProperty("wise", "1");
        hub.addProperty("center_control", "1");
        hub.addProperty("online", "1");
        start.cloud.home.deviceFound(HOME, hub);
        // the camera sees the hub's code
        BitMatrix code = new QRCodeWriter().encode("bind-req-1", BarcodeFormat.QR_CODE, 200, 200);
        // Copies the BitMatrix into a bitmap one pixel at a time, with set modules black and
        // others white; both loops index by (x, y) in the same order as BitMatrix.get.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Writes the picture as a PNG at quality 100 into the application's files directory;
        // try-with-resources closes the stream before any screen is opened.
        try (OutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr_picture.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        FragmentActivity home = openSmartHome("demo", "demo123");
        fragment(home, MainFragment.class).getView().findViewById(R.id.btn_add_host).performClick();
        FragmentActivity hosts = (FragmentActivity) start.next(home);
        fragment(hosts, SmartHostListFragment.class).getView().findViewById(R.id.btn_add).performClick();
        BindHubDeviceGuideUIFragment guide = fragment(hosts, BindHubDeviceGuideUIFragment.class);
        ViewPager pager = (ViewPager) guide.getView();
        // Walks the bind guide one page at a time, as many steps as the adapter has pages. Each
        // step clicks the next button of the child fragment whose GuideIndex argument equals the
        // pager's current item. For example, with three pages the next button is clicked three
        // times, each time on the page then showing.
        for (int step = 0; step < pager.getAdapter().getCount(); step++) {
            for (Fragment page : guide.getChildFragmentManager().getFragments()) {
                if (page.getArguments().getInt("GuideIndex") == pager.getCurrentItem()) {
                    page.getView().findViewById(R.id.btn_next).performClick();
                    break;
                }
            }
            // Lets the pager move to its next page before the current item is read again.
            AppStart.idle(100);
        }
        // Grants the permissions requested on the hosts screen before the scan activity it started
        // is taken.
        start.allowPermissions(hosts);
        final Activity scan = start.next(hosts);
        // The scan activity finishing is the signal that scanning ended; the binding itself is
        // checked on the cloud afterwards.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scan.isFinishing();
            }
        });
        String bound = null;
        // Looks up the hub by chip id among the home's stored devices; if it was never bound,
        // bound stays null and the assertion fails.
        for (JsonObject dev : start.cloud.home.home(HOME).devices.values()) {
            if (dev.get("chip_id").getAsString().equals("hub-chip-1")) {
                bound = dev.get("dev_name").getAsString();
            }
        }
        assertEquals(DeviceType.HUB_ROUTER.getName(), bound);
    }

    /**
     * A device the hub found is added from the add-device screen; its notification, tapped while
     * that screen is open, puts the found-device list on top of it.
     */
    @Test
    public void foundDeviceIsAddedAndItsNotificationOpensTheList() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        final FragmentActivity home = openSmartHome("demo", "demo123");
        MainFragment main = fragment(home, MainFragment.class);
        JsonObject found = new JsonObject();
        found.addProperty("chip_id", "chip-door");
        found.addProperty("dev_type", "32");
        found.addProperty("dev_name", "大门");
        start.cloud.home.deviceFound(HOME, found);
        // Wakes the message worker so the found-device message is fetched now and shows up as a
        // notification.
        ShareMsgDataCenter.wakeWorker();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.size() > 0;
            }
        });

        // the home screen takes the found device on its main thread
        AppStart.idle(500);
        main.getView().findViewById(R.id.btn_add_new_device).performClick();
        FragmentActivity add = (FragmentActivity) start.next(home);
        final NewDeviceFoundMsgListFragment list = fragment(add, NewDeviceFoundMsgListFragment.class);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.findText(list.getView(), "大门") != null;
            }
        });
        // Tapping the row brings up a confirmation dialog; the short idle lets it show before its
        // positive button is clicked.
        tapRow(list.getView(), "大门");
        AppStart.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done once any device stored for the home has the found chip id, meaning the add
                // request reached the cloud.
                for (JsonObject dev : start.cloud.home.home(HOME).devices.values()) {
                    if (dev.get("chip_id").getAsString().equals("chip-door")) {
                        return true;
                    }
                }
                return false;
            }
        });

        // the system hands the tapped notification's intent to the open screen
        Intent tapped = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification's intent has to resolve to the add-device screen that is already open,
        // so delivering it there below follows what the system would do.
        assertEquals(CyAddDeviceActivity.class.getName(), add.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        // Delivers the intent through onNewIntent to the open activity instead of starting a new
        // one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(add, tapped);
        AppStart.idle(300);
        int lists = 0;
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewDeviceFoundMsgListFragment) {
                lists++;
            }
        }
        // Two lists are expected: the one already open plus the one the notification put on top of
        // it.
        assertEquals(2, lists);
    }

    /**
     * Builds a wait condition that is true once the device's stored state object has the key with
     * exactly that integer value, for example status equal to 1 after a power click.
     */
    private Callable<Boolean> reports(final String devId, final String key, final int value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                JsonObject state = start.cloud.home.home(HOME).devices.get(devId).getAsJsonObject("state");
                return state.has(key) && state.get(key).getAsInt() == value;
            }
        };
    }

    /** A row opens the device's own control screen: the socket's power button, the switch's "all on". */
    @Test
    @Config(qualifiers = "h1000dp")
    public void socketAndTouchSwitchAreSwitchedOnFromTheirScreens() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        // addDevice returns the id under which the cloud stores the device, which reports later
        // uses to look it up.
        String socket = addDevice(9, "客厅插座");
        String touchSwitch = addDevice(38, "过道开关");
        FragmentActivity home = openSmartHome("demo", "demo123");
        // Waits for the last-added device, so that every row has loaded before any is tapped.
        AppStart.waitFor(shows(home, "过道开关"));

        tapRow(home.getWindow().getDecorView(), "客厅插座");
        FragmentActivity control = (FragmentActivity) start.next(home);
        assertTrue(control instanceof CyDeviceControlActivity);
        fragment(control, SocketControlFragment.class).getView().findViewById(R.id.btn_power).performClick();
        // The click counts only when the cloud state shows status 1, not merely when the button
        // changes.
        AppStart.waitFor(reports(socket, "status", 1));
        // Finishes the socket screen so that the next tap starts again from the home screen.
        control.finish();

        tapRow(home.getWindow().getDecorView(), "过道开关");
        control = (FragmentActivity) start.next(home);
        fragment(control, TouchSwitchControlFragment.class).getView().findViewById(R.id.btn_open_all).performClick();
        // All on is expected to set every channel; status_1 and status_3 are both checked.
        AppStart.waitFor(reports(touchSwitch, "status_1", 1));
        AppStart.waitFor(reports(touchSwitch, "status_3", 1));
    }

    /** The LED's screen: a tap on the lamp switches it on, a drag on the colour temperature sets it. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void ledIsSwitchedAndItsColourTemperatureSet() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        final String led = addDevice(34, "卧室色温灯");
        FragmentActivity home = openSmartHome("demo", "demo123");
        AppStart.waitFor(shows(home, "卧室色温灯"));
        tapRow(home.getWindow().getDecorView(), "卧室色温灯");
        FragmentActivity control = (FragmentActivity) start.next(home);
        View screen = fragment(control, TempAdjustingLEDControlFragment.class).getView();
        // A click on the lamp panel is the switch; the wait below confirms it reached the cloud.
        screen.findViewById(R.id.light_panel).performClick();
        AppStart.waitFor(reports(led, "status", 1));
        // Lets the screen settle after switching on before dragging the bar.
        AppStart.idle(300);
        View bar = screen.findViewById(R.id.seekbar_color_temp);
        long now = SystemClock.uptimeMillis();
        // Touches at the bar's last pixel column, its far right end, halfway down its height.
        float x = bar.getWidth() - 1, y = bar.getHeight() / 2f;
        // A down and an up at the same point, 50 ms apart, make a tap that jumps the bar to that
        // end.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                JsonObject state = start.cloud.home.home(HOME).devices.get(led).getAsJsonObject("state");
                // The right end of the bar is expected to give a value above 200 for this key.
                return state.has("ww") && state.get("ww").getAsInt() > 200;
            }
        });
    }

    /**
     * Reads the latest dialog on every call, so after each menu action it returns the dialog that
     * action opened.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A device is renamed, moved and deleted through its screen's menu. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void deviceIsRenamedMovedAndDeleted() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        final String socket = addDevice(9, "客厅插座");
        FragmentActivity home = openSmartHome("demo", "demo123");
        AppStart.waitFor(shows(home, "客厅插座"));
        tapRow(home.getWindow().getDecorView(), "客厅插座");
        FragmentActivity control = (FragmentActivity) start.next(home);
        fragment(control, SocketControlFragment.class);
        // The waits below read only this object, so they can pass only if the cloud updates the
        // stored record in place.
        final JsonObject stored = start.cloud.home.home(HOME).devices.get(socket);

        menu(control, control.getString(R.string.cy_modify_name));
        ((EditText) AppStart.findText(dialog().getWindow().getDecorView(), "客厅插座")).setText("书房插座");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored.get("dev_name").getAsString().equals("书房插座");
            }
        });

        menu(control, control.getString(R.string.cy_modify_location));
        // Picks the list item whose position equals STUDY's ordinal, which relies on the dialog
        // listing locations in enum order.
        dialog().getListView().performItemClick(null, Device.Location.STUDY.ordinal(), 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The location is stored as the enum's toString value.
                return stored.get("dev_locate").getAsString().equals(Device.Location.STUDY.toString());
            }
        });

        menu(control, control.getString(R.string.cy_delete_device));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Deletion is confirmed by the device id leaving the home's device map.
                return !start.cloud.home.home(HOME).devices.containsKey(socket);
            }
        });
    }

    /**
     * Security already on is offered for disarming once its screen has loaded; it is disarmed, armed
     * and disarmed from its screen, a triggered sensor shows in its list, and the
     * alarm's notification, tapped, opens the security list in a new screen.
     */
    @Test
    public void securityIsArmedDisarmedAndItsAlarmListed() throws Exception {
        start.cloud.home.addUser(PHONE, PASSWORD, "小明", HOME);
        addDevice(50, "主机");
        String door = addDevice(32, "大门");
        final SmartHome.Home stored = start.cloud.home.home(HOME);
        // Arms the home before any screen opens, so the security screen loads in an armed state.
        stored.securityOn = true;
        FragmentActivity home = openSmartHome("demo", "demo123");
        fragment(home, MainFragment.class).getView().findViewById(R.id.btn_security).performClick();
        final FragmentActivity security = (FragmentActivity) start.next(home);
        // opened before the home page has loaded the devices, the list names the sensor
        AppStart.waitFor(shows(security, "大门"));
        // the home was armed already: once loaded, the button offers to disarm, and disarms
        final TextView arm = (TextView) fragment(security, SecurityListFragment.class).getView().findViewById(R.id.btn_add);
        // The label is compared with the disarm string, which shows the loaded armed state rather
        // than a default.
        AppStart.waitFor(() -> security.getString(R.string.cy_security_disarm).equals(arm.getText().toString()));
        arm.performClick();
        // Waits for both the cloud flag and the button label, so the next click starts from a
        // known disarmed state.
        AppStart.waitFor(() -> !stored.securityOn && security.getString(R.string.cy_security_arm).equals(arm.getText().toString()));
        // The same button arms again; the wait below checks the cloud flag only.
        fragment(security, SecurityListFragment.class).getView().findViewById(R.id.btn_add).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored.securityOn;
            }
        });

        // Triggers the door sensor while armed, then wakes the message worker so the alarm shows
        // up as a notification.
        start.cloud.home.sensorTriggered(HOME, door, "门磁报警");
        ShareMsgDataCenter.wakeWorker();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.size() > 0;
            }
        });
        // Disarms after the alarm; the list is then expected to show an entry whose text begins
        // with the alarming string.
        fragment(security, SecurityListFragment.class).getView().findViewById(R.id.btn_add).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !stored.securityOn;
            }
        });
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String text : AppStart.texts(security.getWindow().getDecorView())) {
                    if (text.startsWith(security.getString(R.string.cy_alarming))) {
                        return true;
                    }
                }
                return false;
            }
        });

        Intent tapped = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Sets the resolved activity explicitly on the intent before starting it from the home
        // screen.
        tapped.setClassName(home, home.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        home.startActivity(tapped);
        FragmentActivity opened = (FragmentActivity) start.next(home);
        // The notification is expected to open the security screen as a new activity, with its
        // security list inside.
        assertTrue(opened instanceof CyHomeSecurityActivity);
        fragment(opened, SecurityListFragment.class);
    }
}
