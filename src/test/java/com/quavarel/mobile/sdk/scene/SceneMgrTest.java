/*
 * Checks the scene life cycle end to end against the fixture's cloud. The test builds a scene from
 * two devices' default actions and changes the curtain action to 60 percent. It then creates the
 * scene, reloads all scenes from the cloud, and executes the reloaded copy. The cloud's device
 * state must show each action applied.
 */
package com.quavarel.mobile.sdk.scene;

import static com.quavarel.mobile.sdk.SmartHomeFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.dev.DeviceMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneMgrTest {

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
    public void createsLoadsAndRunsAScene() throws Exception {
        // Type 18 and type 8 are seeded before the load, so both devices exist when their default
        // actions are taken.
        String lightId = home.add(18, "灯");
        String curtainId = home.add(8, "窗帘");
        home.loginAndLoad();
        NormalScene scene = new NormalScene();
        scene.setName("回家");
        scene.addDevAction(DeviceMgr.getDeviceById(lightId).getDefaultAction());
        // The cast depends on type 8 producing a `WiseCurtainAction` as its default action.
        WiseCurtainAction curtain = (WiseCurtainAction) DeviceMgr.getDeviceById(curtainId).getDefaultAction();
        curtain.setOpenPercentageAction(60);
        scene.addDevAction(curtain);

        assertTrue(run(cb -> SceneMgr.createScene(scene, null, cb)).completed);
        // Reloading before the lookup means `loaded` comes from the cloud's copy rather than the
        // object just created.
        assertTrue(run(SceneMgr::loadData).completed);
        // `scene.getId()` is only usable here because `createScene` filled in the id.
        Scene loaded = SceneMgr.getSceneById(scene.getId());
        assertEquals(2, loaded.getDevActions().size());

        assertTrue(run(cb -> SceneMgr.execute(loaded, cb)).completed);
        // The light's action is left at its default, which sets status 1, while the curtain's
        // changed action sets adjust to 60.
        assertEquals(1, home.state(lightId).get("status").getAsInt());
        assertEquals(60, home.state(curtainId).get("adjust").getAsInt());
    }
}
