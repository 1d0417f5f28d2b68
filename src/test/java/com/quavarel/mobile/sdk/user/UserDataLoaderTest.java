package com.quavarel.mobile.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.RelateDevice;
import com.quavarel.mobile.sdk.dev.Socket;
import com.quavarel.mobile.sdk.scene.NormalScene;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.quavarel.mobile.sdk.security.SecurityMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataLoaderTest {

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
    public void loadsTheHome() throws Exception {
        String socketId = home.add(9, "台灯插座");
        JsonObject scene = new JsonObject();
        scene.addProperty("scene_name", "回家");
        scene.addProperty("scene_type", "1");
        // The same object is stored and then given `scene_id`, so the stored scene carries that id
        // too.
        home.cloud.home.home(SmartHomeFixture.HOME).scenes.put("s1", scene);
        scene.addProperty("scene_id", "s1");
        home.cloud.home.home(SmartHomeFixture.HOME).securityOn = true;
        // Type 3 seeds the key device that the relation below points at.
        String keyId = home.add(3, "超级按键");
        JsonObject relation = new JsonObject();
        relation.addProperty("dev_id", keyId);
        relation.addProperty("dev_channel", "1");
        // Category "2" makes this a scene relation, which ties the key's channel 1 to scene s1.
        relation.addProperty("uc_cate", "2");
        relation.addProperty("uc_scene_id", "s1");
        home.cloud.home.home(SmartHomeFixture.HOME).relations.add(relation);

        home.loginAndLoad();

        // The fixture's hub must come back as the SDK's hub device.
        assertEquals(home.hubId, DeviceMgr.getHubDevice().getId());
        Device socket = DeviceMgr.getDeviceById(socketId);
        assertTrue(socket instanceof Socket);
        assertEquals("台灯插座", socket.getName());
        assertEquals(1, SceneMgr.getScenes().size());
        assertTrue(SceneMgr.getSceneById("s1") instanceof NormalScene);
        assertTrue(SecurityMgr.isSecurityOpen());
        // The relation on channel 1 is named after scene s1, so its name is that scene's name.
        assertEquals("回家", ((RelateDevice) DeviceMgr.getDeviceById(keyId)).getRelationAt(1).getName());
    }
}
