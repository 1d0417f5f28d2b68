package com.quavarel.mobile.sdk.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quavarel.mobile.sdk.SmartHomeFixture;
import com.quavarel.mobile.sdk.db.ShareMsgDao;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareMsgDataCenterTest {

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
    public void aSharedMessageIsStoredAndHandedOnOnce() throws Exception {
        home.loginAndLoad();
        // The listener runs on the worker thread while the test thread reads, so this list
        // tolerates both at once.
        List<ShareMsg> received = new CopyOnWriteArrayList<>();
        ShareMsgDataCenter.addListener(new ShareMsgDataCenter.ShareMsgListener() {
            public void onMessage(ShareMsg shareMsg) {
                received.add(shareMsg);
            }

            // Batch deliveries are ignored, so only single `onMessage` calls are counted.
            public void onMessages(List<ShareMsg> shareMsgs) {
            }
        });
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "user.share");
        msg.addProperty("title", "妈妈分享了一张照片");
        msg.addProperty("src_mobile", "13900000002");
        home.cloud.home.toUser(SmartHomeFixture.MOBILE, msg);

        // Wakes the worker so it fetches now instead of waiting for its next round.
        ShareMsgDataCenter.wakeWorker();
        assertTrue(com.quavarel.mobile.sdk.SdkTestEnv.waitFor(() -> !received.isEmpty()));
        // Gives a second delivery time to arrive, so the size check can catch duplicates.
        Thread.sleep(500);

        assertEquals(1, received.size());
        assertEquals("妈妈分享了一张照片", received.get(0).title);
        assertTrue(ShareMsgDao.getInstance().hasMsg(msg.get("msg_id").getAsString(), SmartHomeFixture.MOBILE));
    }
}
