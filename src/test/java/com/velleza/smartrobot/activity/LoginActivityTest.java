/*
 * Checks the login screen against the stub backend, starting the app anew for each test and
 * stopping it afterwards. The seed user reaches the main screen and its four tab labels. An empty
 * or a wrong password keeps the user on the login screen and shows a refusal dialog.
 */
package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** The backend's seed user logs in from the first screen and reaches the main screen's four tabs. */
    @Test
    public void logsInAndReachesTheMainTabs() throws Exception {
        Activity login = start.launch();
        assertTrue(login instanceof LoginActivity);
        start.logIn(login, "demo", "demo123");

        Activity main = start.next(login);
        assertTrue(main instanceof MainActivity);
        // The login screen finishes itself once the main screen is started.
        assertTrue(login.isFinishing());
        // The tab labels are compared with the app's own strings, in the order home, actions,
        // early education, my.
        assertEquals(Arrays.asList(main.getString(R.string.home), main.getString(R.string.actions),
                main.getString(R.string.early_edu), main.getString(R.string.my)), Arrays.asList(text(main, R.id.btn_home_page),
                text(main, R.id.btn_action), text(main, R.id.btn_early_edu), text(main, R.id.btn_my)));
    }

    /**
     * An empty password goes no further than the login screen, which says why for a toast's time;
     * a wrong password is then refused the same way.
     */
    @Test
    public void refusesAnEmptyPassword() throws Exception {
        Activity login = start.launch();
        start.logIn(login, "demo", "");
        AppStart.idle(500);

        // No activity started and a login screen that is not finishing together show the login
        // went no further.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.texts(refusal.getWindow().getDecorView())
                .contains(login.getString(R.string.tips_password_can_not_be_null)));
        // After 3.5 s, about a toast's length, the refusal has closed. The wrong password must
        // then show that same dialog again, now with the login-failure text.
        AppStart.idle(3500);
        assertFalse(refusal.isShowing());

        start.logIn(login, "demo", "demo12");
        AppStart.waitFor(() -> refusal.isShowing()
                && AppStart.texts(refusal.getWindow().getDecorView()).contains(login.getString(R.string.tips_login_fail)));
    }

    /**
     * Returns the first text found under the view with that id, here the tab's label.
     */
    private static String text(Activity activity, int id) {
        return AppStart.texts(activity.findViewById(id)).get(0);
    }
}
