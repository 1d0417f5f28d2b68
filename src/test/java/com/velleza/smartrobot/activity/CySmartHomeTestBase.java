package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.crypto.util.Cipher;
import com.google.gson.JsonObject;
import com.security.crypto.PasswordCipher;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The smart-home tests' common part: the stand-ins started, the home tab's cell, taps on its screens. */
abstract class CySmartHomeTestBase {
    /** The demo account's phone (stubs/data/backend.json) and its home on the cloud stand-in. */
    static final String PHONE = "13800000001";
    static final String HOME = "home-demo";

    /** What the app gives the SDK as the password: the stored login password, encrypted again. */
    static final String PASSWORD = Cipher.encrypt("demo", PasswordCipher.encrypt("demo", "demo123"));

    AppStart start;

    @Before
    public void startStandIns() throws Exception {
        start = new AppStart();
    }

    @After
    public void stopStandIns() {
        start.stop();
    }

    String addDevice(int type, String name) {
        JsonObject dev = new JsonObject();
        dev.addProperty("dev_type", String.valueOf(type));
        dev.addProperty("dev_name", name);
        if (type == 50) {
            dev.addProperty("wise", "1");
            dev.addProperty("center_control", "1");
        }
        return start.cloud.home.addDevice(HOME, dev);
    }

    /** Logs in and taps the home tab's "smart home" cell; returns the screen it opens. */
    FragmentActivity openSmartHome(String account, String password) throws Exception {
        final Activity main = start.logInToMain(account, password);
        tapRipple(main.findViewById(R.string.smarthome));
        return (FragmentActivity) start.next(main);
    }

    /** Taps the device's row on the smart home's screen; returns the control screen it opens. */
    FragmentActivity openDevice(Activity home, String name) throws Exception {
        AppStart.waitFor(shows(home, name));
        tapRow(home.getWindow().getDecorView(), name);
        return (FragmentActivity) start.next(home);
    }

    /** A tap on a RippleView: its listener runs once the ripple has been drawn to its end. */
    static void tapRipple(View ripple) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            ripple.draw(canvas);
            AppStart.idle(20);
        }
    }

    static Callable<Boolean> shows(final Activity screen, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return AppStart.texts(screen.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** Waits for the activity's fragment of that class and returns it. */
    static <T extends Fragment> T fragment(final FragmentActivity screen, final Class<T> type) throws Exception {
        final Object[] found = new Object[1];
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(f) && f.getView() != null) {
                        found[0] = f;
                    }
                }
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    /** Taps the list row that shows the text. */
    static void tapRow(View root, String text) {
        View view = AppStart.findText(root, text);
        assertTrue(text, view != null);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Opens the control screen's menu (the title bar's right button) and taps an entry. */
    static void menu(Activity control, String entry) throws Exception {
        tapRipple((View) control.findViewById(R.id.btn_right).getParent());
        popup(entry);
    }

    /** Taps the entry of the popup menu shown last. */
    static void popup(String entry) throws Exception {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppStart.findText(menu.getContentView(), entry).performClick();
        AppStart.idle(200);
    }
}
