/*
 * Checks smart-lock features against the fixture's cloud. `SecurityBiz` calls return a
 * `CommandResult` straight away, and they are used to set, read and cancel a temporary password.
 * Opening the lock goes through a callback, and it must then show up as one entry of type "app" in
 * the lock's open records.
 */
package com.quavarel.mobile.sdk.security;

import static com.quavarel.mobile.sdk.SmartHomeFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.SmartLock;
import com.quavarel.mobile.sdk.net.CommandResult;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartLockTest {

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
    public void temporaryPasswordIsSetReadAndCancelled() throws Exception {
        // Type 41 is seeded, and the cast below depends on it loading as a `SmartLock`.
        String id = home.add(41, "门锁");
        home.loginAndLoad();
        SmartLock lock = (SmartLock) DeviceMgr.getDeviceById(id);

        // The 30 and 2 come back below as minutes left and uses left, which shows how these two
        // arguments are stored.
        assertTrue(SecurityBiz.setLockTempPassword(lock, "482913", 30, 2).isSuccess());
        CommandResult r = SecurityBiz.queryLockTempPassword(lock);
        // On success the result's `data` holds a `LockTempPwd`.
        LockTempPwd pwd = (LockTempPwd) r.data;
        assertEquals("482913", pwd.getPassword());
        assertEquals(2, pwd.getLeftCount());
        assertEquals(30, pwd.getLeftMinutes());

        assertTrue(SecurityBiz.cancelLockTempPassword(lock).isSuccess());
        // After cancelling, a query succeeds but carries no password data.
        assertNull(SecurityBiz.queryLockTempPassword(lock).data);
    }

    @Test
    public void openingTheLockIsRecorded() throws Exception {
        String id = home.add(41, "门锁");
        home.loginAndLoad();
        SmartLock lock = (SmartLock) DeviceMgr.getDeviceById(id);

        assertTrue(run(lock::open).completed);
        // `records` is the callback itself, and `await` blocks until it is called and then returns
        // it.
        SmartHomeFixture.Data<List<LockRecord>> records = new SmartHomeFixture.Data<>();
        SecurityMgr.queryLockOpenRecordList(id, records);
        assertEquals(1, records.await().data.size());
        // An open made from the SDK is recorded with type "app".
        assertEquals("app", records.data.get(0).getType());
    }
}
