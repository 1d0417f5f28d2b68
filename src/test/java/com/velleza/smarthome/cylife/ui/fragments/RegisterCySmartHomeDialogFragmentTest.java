/*
 * Registers an account and resets its password through RegisterCySmartHomeDialogFragment inside a
 * Robolectric activity, and checks each outcome by logging in through UserSession against a
 * SmartHomeFixture built in setUp and stopped in tearDown. awaitResult advances the main looper
 * until the Host activity has recorded the expected request code. The second test holds the lock
 * of the fixture's cloud object while it starts registration and recreates the activity, so the
 * result has to reach the rebuilt instance.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.quavarel.mobile.sdk.SdkTestEnv;
import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ui.TestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RegisterCySmartHomeDialogFragmentTest {

    private static final String PHONE = "13900000002";

    /** Records the results it is given (the fragment gives them only on success). Not in the manifest: themed here. */
    public static class Host extends TestActivity {
        /**
         * Request codes in the order they arrive; a copy-on-write list, so awaitResult's condition
         * can read it while results are added, with no lock.
         */
        final List<Integer> results = new CopyOnWriteArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // a rebuilt one is themed too
            setTheme(R.style.AppTheme);
            // setTheme goes before super.onCreate so that the theme is already in force when the
            // activity sets itself up.
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            results.add(requestCode);
        }
    }

    private SmartHomeFixture home;

    @Before
    public void setUp() throws Exception {
        home = new SmartHomeFixture();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    private static void awaitResult(Host host, int requestCode) throws Exception {
        // Each poll moves the main looper's clock on by 100 ms, which runs what was posted in that
        // time, and then checks the list; the test fails if waitFor returns false.
        assertTrue(SdkTestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return host.results.contains(requestCode);
        }));
    }

    /** No account: registered, then it logs in; a wrong password: reset, then the new one logs in. */
    @Test
    public void registersAndResetsThePassword() throws Exception {
        // Precondition: before registration, this login fails with error code 5101.
        assertEquals(5101, SmartHomeFixture.run(cb -> UserSession.login(PHONE, "pw-1", cb)).errorCode);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.AppTheme);
        Host host = controller.setup().get();

        RegisterCySmartHomeDialogFragment.register(host, PHONE, "pw-1");
        // Registration is reported under request code 18038782, and the reset below under
        // 18038783.
        awaitResult(host, 18038782);
        assertTrue(SmartHomeFixture.run(cb -> UserSession.login(PHONE, "pw-1", cb)).completed);

        RegisterCySmartHomeDialogFragment.resetPassword(host, PHONE, "pw-2");
        awaitResult(host, 18038783);
        // After the reset, the old password fails with error code 4 and the new one logs in.
        assertEquals(4, SmartHomeFixture.run(cb -> UserSession.login(PHONE, "pw-1", cb)).errorCode);
        assertTrue(SmartHomeFixture.run(cb -> UserSession.login(PHONE, "pw-2", cb)).completed);
    }

    /** Turned while the cloud registers: the rebuilt screen gets the result and the dialog closes. */
    @Test
    public void aTurnWhileRegisteringReportsToTheRebuiltScreen() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // the cloud answers only once the screen is rebuilt
        synchronized (home.cloud) {
            RegisterCySmartHomeDialogFragment.register(controller.get(), PHONE, "pw-1");
            controller.recreate();
        }
        // After recreate the controller holds the new instance, and the code has to arrive in that
        // instance's own results list.
        Host host = controller.get();
        awaitResult(host, 18038782);
        // Once the result has arrived, no fragment is left under the dialog's tag.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("RegisterCySmartHome"));
    }
}
