package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.iot.IotConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceManageActivityTest {
    private AppStart start;
    private Activity main, lunch;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** Logs in and opens "my devices" from the "my" tab. */
    private Activity openMyDevices(String account, String password) throws Exception {
        Activity login = start.launch();
        start.logIn(login, account, password);
        main = start.next(login);
        return openMyDevicesFromMain();
    }

    private Activity openMyDevicesFromMain() throws Exception {
        main.findViewById(R.id.btn_my).performClick();
        AppStart.idle(200);
        main.findViewById(R.id.btn_my_devices).performClick();
        lunch = start.next(main);
        return start.next(lunch);
    }

    /** The user goes back from "my devices" to the main screen. */
    private void leave(Activity devices) throws Exception {
        devices.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        start.close(devices);
        shadowOf(lunch).receiveResult(devices.getIntent(), shadowOf(devices).getResultCode(), null);
        AppStart.idle(200);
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

    /** The user confirms the dialog once it shows; its message. */
    static String confirm() throws Exception {
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(200);
        return message;
    }

    /** The user binds the robot from another phone, straight at the backend. */
    private void bindAtBackend(String loginName, String serial) {
        JsonObject bind = new JsonObject();
        bind.addProperty("LoginName", loginName);
        bind.addProperty("Serialnumber", serial);
        bind.addProperty("Name", "");
        start.backend.call("R_BindDevice_V1", bind);
    }

    /** The main guardian sees the robot, opens its users, withdraws grandpa's authorisation and unbinds grandpa; nana's waiting binding and demo's current robot stay. */
    @Test
    public void mainGuardianManagesBindUsers() throws Exception {
        // nana binds the robot from her phone; she waits for the main guardian's authorisation
        bindAtBackend("nana", "10000000000001");
        Activity devices = openMyDevices("demo", "demo123");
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
                return start.backend.bindings("10000000000001").size() == 2;
            }
        });
        devices.onKeyDown(KeyEvent.KEYCODE_BACK, null); // back to the robots
        leave(devices);
        assertEquals("10000000000001", VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class).remoteAddress);
        assertEquals("10000000000001", VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Serialnumber);
    }

    /** A tap on a ripple: it answers once its ripple has been drawn to the end. */
    static void tap(RippleView ripple) throws Exception {
        ripple.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame * ripple.getFrameRate() <= ripple.getRippleDuration() + 50; frame++) {
            ripple.draw(canvas);
        }
        AppStart.idle(100);
    }

    /** What the camera sees: a QR code of the text, in the picture the setting names. */
    static void showCamera(Activity activity, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (OutputStream out = new FileOutputStream(new File(activity.getFilesDir(), activity.getString(R.string.setting_qr_picture)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Back on the home tab: the current robot's type and whether its cell (a string's id) shows, or another's does not. */
    private void assertHome(String type, int shown, int notShown) throws Exception {
        main.findViewById(R.id.btn_home_page).performClick();
        AppStart.idle(200);
        assertEquals(type, ((VellezaApplication) main.getApplication()).getDeviceTypeId());
        assertTrue(main.findViewById(shown) != null && main.findViewById(notShown) == null);
    }

    /** The robot's QR code is scanned from "my devices": it is bound, listed and made the current robot, whose cells and type the home tab shows back on the main screen; a pick of the old one brings its cells back. */
    @Test
    public void bindByScanningUpdatesTheList() throws Exception {
        Activity devices = openMyDevices("demo", "demo123");
        row(devices, "10000000000001");
        showCamera(devices, "10000000000004");
        tap((RippleView) ((BaseActivity) devices).getRightRipple());
        start.allowPermissions(devices);
        start.next(devices);
        assertEquals(devices.getString(R.string.tips_bind_successed), confirm());
        assertEquals("demo", start.backend.bindings("10000000000004").get(0).get("LoginName").getAsString());
        assertTrue(AppStart.texts(row(devices, "10000000000004")).toString().contains("离线"));
        assertEquals("10000000000004", VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Serialnumber);
        leave(devices);
        assertHome("6", R.string.one_key_recharge, R.string.remote_control);

        devices = openMyDevicesFromMain();
        row(devices, "10000000000001").findViewById(R.id.btn_selected).performClick();
        assertEquals("10000000000001", VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class).Serialnumber);
        leave(devices);
        assertHome("5", R.string.remote_control, R.string.one_key_recharge);
    }

    /** A desktop robot's home has "WiFi connection" in place of the Wi-Fi QR cell; a robot picked after it has the Wi-Fi QR cell again. */
    @Test
    public void wifiCellFollowsThePickedRobot() throws Exception {
        // the app as built for desktop robots too (this build's SmartRobotInitializer leaves the type out)
        VellezaConfig.SupportDeivceType.DesktopRobot.setSupport(true);
        bindAtBackend("demo", "10000000000002");
        Activity devices = openMyDevices("demo", "demo123");
        row(devices, "10000000000002").findViewById(R.id.btn_selected).performClick();
        leave(devices);
        assertHome("1", R.string.wifi_connection, R.string.wifi_qr);

        devices = openMyDevicesFromMain();
        row(devices, "10000000000001").findViewById(R.id.btn_selected).performClick();
        leave(devices);
        assertHome("5", R.string.wifi_qr, R.string.wifi_connection);
    }

    /** A new user without a robot binds one by its typed serial: back on the main screen, the home shows its cells; once it is unbound, the home has no robot type. */
    @Test
    public void newUsersFirstRobotReachesTheHomeAndLeavesOnUnbind() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("LoginName", "newcomer");
        user.addProperty("PassWord", "newcomer1");
        start.backend.call("R_registerUser_V1", user);
        Activity devices = openMyDevices("newcomer", "newcomer1");
        tap((RippleView) ((BaseActivity) devices).getRightRipple());
        start.allowPermissions(devices);
        Activity bind = openBindBySerial(start.next(devices));
        ((EditText) bind.findViewById(R.id.et_serialnumber)).setText("10000000000004");
        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals(bind.getString(R.string.tips_bind_successed), confirm());
        row(devices, "10000000000004");
        leave(devices);
        assertHome("6", R.string.one_key_recharge, R.string.remote_control);

        devices = openMyDevicesFromMain();
        row(devices, "10000000000004").findViewById(R.id.btn_unbind).performClick();
        confirm();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.backend.bindings("10000000000004").isEmpty();
            }
        });
        leave(devices);
        assertNull(((VellezaApplication) main.getApplication()).getDeviceTypeId());
    }

    /** Opens the scan screen from "my devices". */
    private Activity openScan() throws Exception {
        Activity devices = openMyDevices("demo", "demo123");
        row(devices, "10000000000001");
        tap((RippleView) ((BaseActivity) devices).getRightRipple());
        start.allowPermissions(devices);
        return start.next(devices);
    }

    /** Opens the serial number screen from the scan screen, as a user without a QR code does. */
    private Activity openBindBySerial(Activity scan) throws Exception {
        scan.findViewById(R.id.btn_input).performClick();
        return start.next(scan);
    }

    /** A typed serial is bound, and each reply of the backend is shown. */
    @Test
    public void bindBySerialShowsEachReply() throws Exception {
        Activity scan = openScan();
        String[][] replies = {
                {"10000000000005", "该设备已被其他用户[grandpa]绑定"},
                {"19999999999999", scan.getString(R.string.tips_device_not_exist)},
                {"10000000000001", scan.getString(R.string.tips_the_device_has_bound)},
                {"10000000000006", scan.getString(R.string.tips_bind_successed)}};
        for (String[] reply : replies) {
            Activity bind = openBindBySerial(scan);
            ((EditText) bind.findViewById(R.id.et_serialnumber)).setText(reply[0]);
            bind.findViewById(R.id.btn_bind).performClick();
            assertEquals(reply[0], reply[1], confirm());
        }
        assertEquals("demo", start.backend.bindings("10000000000006").get(0).get("LoginName").getAsString());
    }

    /** The flashlight button turns the camera's torch on and off. */
    @Test
    public void flashlightToggles() throws Exception {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera);
        Activity bind = openBindBySerial(openScan());
        RippleView button = (RippleView) ((BaseActivity) bind).getRightRipple();
        tap(button);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        tap(button);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    /** A scanned code that is not a robot's serial (14 digits, the first not 0) is refused. */
    @Test
    public void scanRefusesOtherCodes() throws Exception {
        final Activity scan = openScan();
        showCamera(scan, "01234567890123");
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scan.getString(R.string.tips_no_scan_14_bit_serinumber).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(start.backend.bindings("01234567890123").isEmpty());
    }
}
