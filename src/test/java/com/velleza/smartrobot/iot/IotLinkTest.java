/*
 * Runs the IoT request path end to end. Each test starts a RobotServer on its default port and
 * writes a signed-in user, a main IoT config and a bound robot into VellezaConfig. Robolectric
 * hands IotService's binder to any bind of that service. Requests go through
 * IotManager.sendRequest, and send polls until the Result callback records an outcome. While
 * polling it advances the main looper's clock, so timeouts scheduled there can fire. tearDown
 * unbinds IotManager before stopping the server.
 */
package com.velleza.smartrobot.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.robot.RobotServer;

/**
 * The IoT link as the app uses it: IotManager, IotService, the cloud engine and the robot
 * stand-in where setting_iot_server points.
 */
@RunWith(RobolectricTestRunner.class)
public class IotLinkTest {
    /**
     * Serial of the bound robot; signIn writes it as the current device, and tests use it to look
     * up that robot's state on the server.
     */
    static final String ROBOT = "10000000000001";
    /**
     * Local address written into the main IoT config; heartbeatKeepsTheLinkUp counts heartbeats
     * the server received under this address.
     */
    static final String CLIENT = "demo_com.velleza.smartrobot_99";

    RobotServer robots;
    Application app;

    @Before
    public void setUp() throws Exception {
        // The server is listening before any test sends its first request.
        robots = new RobotServer(null);
        robots.start(RobotServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        signIn();
        // Android binds the app's own service; Robolectric is told which binder that is.
        IotService service = Robolectric.setupService(IotService.class);
        // Without this mapping the bind that IotManager makes gets no binder;
        // requestFailsWhenTheServiceGivesNoConnector replaces it with null to cover that case.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IotService.class), service.onBind(null));
    }

    /**
     * What sign-in and the device list leave in the settings.
     */
    static void signIn() {
        // Gson's fromJson(String) reads leniently, which is why the single-quoted JSON parses.
        VellezaUser user = new Gson().fromJson("{'LoginName':'demo'}", VellezaUser.class);
        user.setLogined(true);
        VellezaConfig.putObject(VellezaConfig.Config.CurUser, user);
        IotConfig iot = new IotConfig();
        iot.account = "demo";
        iot.localAddress = CLIENT;
        VellezaConfig.putObject(VellezaConfig.Config.CurMainIotConfig, iot);
        // The bind is marked main and enabled with device type 5, and the serial appears both on
        // the bind and on its Dev.
        VellezaConfig.switchCurrentDevice(new Gson().fromJson("{'LoginName':'demo','Serialnumber':'" + ROBOT
                + "','IsMain':true,'IsEnable':true,'Dev':{'SerialNumber':'" + ROBOT + "','DeviceTypeID':5}}", Device_Bind.class));
    }

    @After
    public void tearDown() {
        IotManager.getInstance().unbind();
        robots.stop();
    }

    /**
     * Checks the condition about every 20 ms of real time for up to 15 s, and fails with "timed
     * out" once the deadline passes. Each round also moves the main looper's clock 20 ms, so
     * delayed main-thread tasks keep step with wall time.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // the main looper's clock, which request timeouts are measured on, keeps pace
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * success stays null until onResult runs, and send uses that as its done signal. Both fields
     * are volatile and reply is written first, so a thread that sees success set also sees the
     * reply.
     */
    static class Result extends IotRequest {
        volatile Boolean success;
        volatile DataPackage reply;

        @Override
        public void onResult(boolean success, DataPackage data) {
            reply = data;
            this.success = success;
        }
    }

    /**
     * Builds a package for api addressed from config.localAddress to config.remoteAddress, sends
     * it with config, and blocks in await until an outcome arrives.
     */
    Result send(Api api, IotConfig config) throws Exception {
        DataPackage dp = new DataPackage(api, null);
        dp.setDestAddr(DataPackage.Address.create(config.remoteAddress, false));
        dp.setSrcAddr(DataPackage.Address.create(config.localAddress, false));
        final Result result = new Result();
        IotManager.getInstance().sendRequest(config, dp, result);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result.success != null;
            }
        });
        return result;
    }

    /**
     * Reads back what signIn stored; requestWithoutAnswerTimesOut clones the result before
     * changing its timeout.
     */
    static IotConfig mainConfig() {
        return VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
    }

    @Test
    public void requestReachesTheRobotAndItsReplyComesBack() throws Exception {
        Result result = send(Api.GetActionGroupList, mainConfig());
        assertTrue(result.success);
        // The reply's text is the robot's action group list.
        assertEquals("[wave, dance, bow]", result.reply.getOut());
    }

    @Test
    public void requestWithoutAnswerTimesOut() throws Exception {
        // With the robot offline nothing answers, so only the request timeout can end the call.
        robots.robot(ROBOT).online = false;
        IotConfig config = (IotConfig) mainConfig().clone();
        // A 1000 ms timeout on the looper clock lines up with about 1 s of wall time, because
        // await advances both together; the last assertion checks at least that much passed.
        config.timeout = 1000;
        long start = System.currentTimeMillis();
        Result result = send(Api.ExcuteRobotCheckSelf, config);
        assertFalse(result.success);
        assertNull(result.reply);
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void requestFailsWhenTheServiceGivesNoConnector() throws Exception {
        // Binding now yields a null binder, and the request must fail instead of hanging.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IotService.class), null);
        assertFalse(send(Api.GetActionGroupList, mainConfig()).success);
    }

    @Test
    public void heartbeatKeepsTheLinkUp() throws Exception {
        assertTrue(send(Api.GetActionGroupList, mainConfig()).success);
        // Counted after one successful request, so only heartbeats sent later raise it.
        final int before = robots.heartbeats(CLIENT);
        robots.disconnectClients();

        // the heartbeat alarm's broadcast
        app.sendBroadcast(new Intent("com.velleza.smartrobot.iot.ACTION.HeartKeeping")
                .setPackage(app.getPackageName()).putExtra("AppId", app.getPackageName()));
        // The broadcast above carries this package's AppId; waiting for a new heartbeat shows the
        // link was re-established after the server dropped every client.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return robots.heartbeats(CLIENT) > before;
            }
        });
        // A request after the heartbeat succeeds again over the restored link.
        assertTrue(send(Api.GetActionGroupList, mainConfig()).success);
    }
}
