package com.velleza.smartrobot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiExecutorTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start(BackendServer.DEFAULT_PORT); // where setting_backend_url points
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs api with body through ApiExecutor as the screens do and returns what onResult got.
     */
    private Object[] call(Api api, final String body, final boolean isList, final Class type) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        ApiExecutor.create2(RuntimeEnvironment.getApplication()).executeRequest(api, new BaseRequester(RuntimeEnvironment.getApplication()) {
            @Override
            public Call createRequest(Api api, Class service, RequestParams params) {
                params.setResultType(isList, type);
                return ApiClient.getInstance().request(api.name(), false, body, service, params);
            }

            @Override
            public void onResult(Object r, boolean valid) {
                result[0] = r;
                result[1] = valid;
                done.countDown();
            }

            @Override
            public void onError(Throwable error) {
                result[0] = error;
                done.countDown();
            }
        });
        // the reply comes on the main thread, as on a phone
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.getCount() == 0;
            }
        });
        return result;
    }

    @Test
    public void repliesAreParsedIntoTheEntities() throws Exception {
        Object[] login = call(Api.R_loginUser_V2, "{'LoginName':'demo','PassWord':'demo123'}", false, VellezaUser.class);
        assertEquals("demo", ((VellezaUser) login[0]).getLoginName());
        assertEquals(true, login[1]);

        Object[] binds = call(Api.R_GetBindDevicesByLoginName_V3, "{'LoginName':'demo','deviceTypeids':[5,6]}", true, Device_Bind.class);
        Device_Bind bind = ((List<Device_Bind>) binds[0]).get(0);
        assertEquals("10000000000001", bind.Serialnumber);
        assertTrue(bind.getIsMain());
        assertEquals(5, bind.getDev().getDeviceTypeID());

        Object[] wrong = call(Api.R_loginUser_V2, "{'LoginName':'demo','PassWord':'nope'}", false, VellezaUser.class);
        assertNull(wrong[0]);
        assertEquals(false, wrong[1]);
    }
}
