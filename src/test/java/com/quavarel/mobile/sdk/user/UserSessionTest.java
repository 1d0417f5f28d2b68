/*
 * Checks `UserSession.login` against the fixture's cloud. With the right password the session is
 * logged in, the user's mobile and home id are filled in, and the password is cached. With a wrong
 * one the callback gets error code 4 and no session is kept.
 */
package com.quavarel.mobile.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavarel.mobile.sdk.SmartHomeFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private SmartHomeFixture home;

    @Before
    public void setUp() throws Exception {
        home = new SmartHomeFixture();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void logsInAndKeepsTheSession() throws Exception {
        SmartHomeFixture.Done done = SmartHomeFixture.run(
                cb -> UserSession.login(SmartHomeFixture.MOBILE, SmartHomeFixture.PASSWORD, cb));

        assertTrue(done.completed);
        assertTrue(UserSession.isLoggedIn());
        UserInfo user = UserSession.getUserInfo();
        assertEquals(SmartHomeFixture.MOBILE, user.getMobile());
        assertEquals(SmartHomeFixture.HOME, user.getHomeId());
        assertTrue(user.isLogined());
        // A successful login also stores the password in `UserCache`.
        assertEquals(SmartHomeFixture.PASSWORD, UserCache.getInstance().getPassword());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        SmartHomeFixture.Done done = SmartHomeFixture.run(
                cb -> UserSession.login(SmartHomeFixture.MOBILE, "wrong", cb));

        // `errorCode` is what the callback reported, and the wrong password gives 4 here.
        assertEquals(4, done.errorCode);
        assertFalse(UserSession.isLoggedIn());
    }
}
