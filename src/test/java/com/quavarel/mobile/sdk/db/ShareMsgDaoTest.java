/*
 * Stores four messages for one user through ShareMsgDao. It checks lookup by message id and
 * mobile, the latest send time for the home, paging from a stored row's _id in both directions,
 * and deleting a range. The msg helper sets every other text field to empty, so only type, id,
 * time, data and chip id differ between rows.
 */
package com.quavarel.mobile.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavarel.mobile.sdk.SdkTestEnv;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.util.CryptoUtils;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareMsgDaoTest {

    private static final UserInfo ME = new UserInfo("13800000001", "home-1", "sid-1", "u-1");

    private static ShareMsg msg(String type, String msgId, String sendTime, String jsonData) {
        ShareMsg m = new ShareMsg();
        m.type = type;
        m.msg_id = msgId;
        m.send_time = sendTime;
        m.json_data = jsonData;
        m.src_mobile = m.src_user_name = m.src_user_icon = m.src_home_id = m.src_home_name = "";
        m.title = m.desc = m.user_comment = m.url = m.pic_url = "";
        m.dev_addr = m.old_addr = m.product_code = m.product_name = m.dev_name = m.trans_id = "";
        m.chip_id = "chip-" + msgId;
        return m;
    }

    @Test
    public void storesMessagesPerUserAndPagesThroughThem() {
        SdkTestEnv.initSdk();
        ShareMsgDao dao = ShareMsgDao.getInstance();
        dao.insertMsg(msg("security_state_msg", "m1", "2026-12-16 08:00:00", ""), ME);
        dao.insertMsg(msg("portal_video", "m2", "2026-12-16 08:01:00",
                CryptoUtils.encode("{\"id\":\"v9\",\"name\":\"Zoo\"}")), ME);
        dao.insertMsg(msg("portal_video", "m3", "2026-12-16 08:02:00", ""), ME);
        dao.insertMsg(msg("sos", "m4", "2026-12-16 08:03:00", ""), ME);

        assertTrue(dao.hasMsg("m2", ME.getMobile()));
        // The same id under another mobile is not found, so the lookup is per user.
        assertFalse(dao.hasMsg("m2", "13900000000"));
        assertEquals("2026-12-16 08:03:00", dao.getLatestSendTime("home-1", ME.getMobile()));

        // The video message without data is left out; the rest come oldest first.
        List<ShareMsg> all = dao.queryMsgsByCurrentMsg(ME.getMobile(), null, false, -1);
        // Three of the four come back, because m3, a video message with empty data, is skipped.
        assertEquals(3, all.size());
        assertEquals("m1", all.get(0).msg_id);
        assertEquals("Zoo", all.get(1).video_info.name);
        assertEquals("m4", all.get(2).msg_id);

        // Counting from m4's _id with false returns the two rows before it, m1 and m2, with m3
        // still skipped.
        List<ShareMsg> older = dao.queryMsgsByCurrentMsg(ME.getMobile(), all.get(2)._id, false, 10);
        assertEquals(2, older.size());
        // With true the query runs the other way from m2's _id, and m4 comes first because m3 is
        // skipped.
        assertEquals("m4", dao.queryMsgsByCurrentMsg(ME.getMobile(), all.get(1)._id, true, 10).get(0).msg_id);

        // The range from m2's _id to m1's _id removes both rows, so only m4 is left for the next
        // query.
        assertTrue(dao.deleteMsgsInRange(ME.getMobile(), all.get(1)._id, all.get(0)._id));
        assertEquals(1, dao.queryMsgsByCurrentMsg(ME.getMobile(), null, false, -1).size());
    }
}
