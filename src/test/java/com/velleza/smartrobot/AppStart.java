package com.velleza.smartrobot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavarel.mobile.sdk.NotificationDispatcher;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.IotService;
import com.velleza.smartrobot.robotchat.ChatHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;
import stubs.cloud.CloudServer;
import stubs.idaddy.IdaddyServer;
import stubs.push.PushServer;
import stubs.robot.RobotServer;

/**
 * The host's part of running the app here, where Robolectric is the phone: the stand-in servers on
 * loopback at the ports the app's settings name, the launcher activity the manifest names (with the
 * manifest's Application), and what the system and the user's hand do on the way (binding the app's
 * own service, allowing asked permissions, opening a started screen).
 */
public final class AppStart {
    public final BackendServer backend = new BackendServer();
    public final IdaddyServer idaddy = new IdaddyServer();
    public final CloudServer cloud = new CloudServer();
    public final RobotServer robots = new RobotServer(null);
    public final PushServer push = new PushServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public AppStart() throws Exception {
        // A new process: Robolectric gives each run a new Application and empty preferences but
        // keeps the classes, so the settings' in-memory copy is dropped here.
        VellezaApplication.configValues.clear();
        // nor has it an SDK session or a notification method looked up yet
        SdkManager.logout();
        Field sendMethod = NotificationDispatcher.class.getDeclaredField("sendMethod");
        sendMethod.setAccessible(true);
        sendMethod.set(null, null);
        try {
            backend.start(port(R.string.setting_backend_url));
            idaddy.start(port(R.string.setting_idaddy_url));
            cloud.start(port(R.string.setting_smarthome_host));
            robots.start(port(R.string.setting_iot_server));
            robots.startCalls(port(R.string.setting_call_server));
            push.start(port(R.string.setting_push_server));
        } catch (IOException | RuntimeException e) {
            // a port still taken: free the ones this start took, so the next test can start
            for (Runnable server : new Runnable[] {backend::stop, idaddy::stop, cloud::stop, robots::stop, push::stop}) {
                try {
                    server.run();
                } catch (RuntimeException notStarted) {
                }
            }
            throw e;
        }
        // Android binds the app's own service when asked; Robolectric is told which binder that is.
        IotService service = Robolectric.setupService(IotService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IotService.class), service.onBind(null));
    }

    private int port(int setting) {
        String address = app.getString(setting);
        return Uri.parse(address.contains("://") ? address : "http://" + address).getPort();
    }

    /**
     * Ends what the test started before the next one begins in this process, as the app's process
     * ends: the screens, the IoT link, the SDK's session (its message worker stops once logged
     * out) and the robot chat's heartbeat, then the servers, then the work still running in the
     * background. What that work posts to the main looper is dropped with this test's looper;
     * posted later, it would run in the next test's set-up.
     */
    public void stop() {
        try {
            for (int i = screens.size() - 1; i >= 0; i--) {
                screens.get(i).pause().stop().destroy();
            }
            IotManager.getInstance().unbind();
            SdkManager.logout();
            ShareMsgDataCenter.stopWorker();
            ChatHelper.getInstance(app).stopHeartRate();
        } finally {
            backend.stop();
            idaddy.stop();
            cloud.stop();
            robots.stop();
            push.stop();
            settle();
        }
    }

    /**
     * Waits, up to 10 s, until no pool thread has run a task for 150 ms (the SDK's loads, the
     * backend's calls and AsyncTasks, which fail quickly once the servers have stopped) and the
     * SDK's message worker and the chat's heartbeat have ended.
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; ) {
            quiet = running() ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean running() {
        boolean running = false;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            String trace = Arrays.toString(frames);
            if (frames.length > 0 && frames[frames.length - 1].getClassName().matches(".*\\.(ShareMsgDataCenter|ChatHelper)\\$.*")) {
                // the SDK's message worker and the chat's heartbeat, stopped above but still
                // sleeping between rounds: woken, they end
                thread.getKey().interrupt();
                running = true;
            } else if (thread.getKey() != Thread.currentThread() && trace.contains("ThreadPoolExecutor.runWorker")
                    && !trace.contains("ThreadPoolExecutor.getTask") && !trace.contains("ConnectionPool")) {
                // (OkHttp's connection pool keeps a task of its own waiting to evict connections)
                running = true;
            }
        }
        return running;
    }

    /** Starts the manifest's launcher activity, as tapping the app's icon does. */
    public Activity launch() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // shown, its window gets the focus
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        screens.add(screen);
        idle(200);
        return screen.get();
    }

    /** The user leaves an opened screen: it is closed (paused, stopped, destroyed). */
    public void close(Activity activity) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get() == activity) {
                screens.remove(i).pause().stop().destroy();
            }
        }
    }

    /** An opened screen is rebuilt, as on a rotation: its state is saved and a new instance restores it. */
    public Activity recreate(Activity activity) throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) {
                screen.recreate();
                idle(200);
                return screen.get();
            }
        }
        throw new IllegalArgumentException("not opened here");
    }

    /** Waits for the screen that activity starts and opens it. */
    public Activity next(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        return open(shadow.getNextStartedActivity());
    }

    /** The user types the account and the password on the login screen and taps login. */
    public void logIn(Activity login, String account, String password) {
        ((TextInputLayout) login.findViewById(R.id.input_user)).getEditText().setText(account);
        ((TextInputLayout) login.findViewById(R.id.input_password)).getEditText().setText(password);
        login.findViewById(R.id.btn_login).performClick();
        allowPermissions(login);
    }

    /** Launches the app and logs in; returns the main screen once it has loaded the bound robots. */
    public Activity logInToMain(String account, String password) throws Exception {
        Activity login = launch();
        logIn(login, account, password);
        final Activity main = next(login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((VellezaApplication) main.getApplication()).getStateCode() > 0;
            }
        });
        return main;
    }

    /** The user allows the permissions the activity asked for, if it asked. */
    public void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // the system's permission screen, answered here
            shadowOf(activity).getNextStartedActivity();
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
    }

    /** Runs the main thread's work for a while (its clock keeps pace). */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main thread's work until the condition holds, for up to 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(20);
        }
    }

    /** The texts a view tree shows, in order; an empty field shows its hint. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The first TextView under view (itself included) that shows exactly text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window at the screen's size into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
