/*
 * Stores one MG_UserMsgM through EntityDao and marks unread rows read with a parameterised update.
 * The value for that update is taken from a template object. The test reads the row back by user
 * id and checks its text, read flag and creation time to the millisecond.
 */
package com.velleza.smartrobot.utils;

import static org.junit.Assert.assertEquals;

import com.velleza.smartrobot.push.MG_UserMsgM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntityDaoTest {

    @Test
    public void storesAndReadsAMessage() {
        EntityDao dao = new EntityDao(RuntimeEnvironment.getApplication(), SmartRobotDbHelper.databaseName, null,
                SmartRobotDbHelper.databaseVersion, 0);
        MG_UserMsgM msg = new MG_UserMsgM();
        // One serial fills sender, receiver and user id, and the query later filters on the user
        // id.
        msg.From = msg.To = msg.UserId = "10000000000001";
        msg.Context = "battery low";
        // The 123 ms part checks that storage keeps millisecond precision.
        msg.setCreateTime(new Date(1500000000123L));
        dao.insertAll(Collections.singletonList(msg));

        MG_UserMsgM read = new MG_UserMsgM();
        read.IsRead = 1;
        // The array names the column whose value fills the ?, read from the template object, which
        // carries IsRead = 1; the row inserted unread must match the where clause.
        dao.execSql("update MG_UserMsgM set SMARTROBOT_IsRead = ? where SMARTROBOT_IsRead = 0",
                new String[]{"SMARTROBOT_IsRead"}, read);

        List<MG_UserMsgM> rows = dao.query2(MG_UserMsgM.class, true, null, "SMARTROBOT_UserId=?",
                new String[]{"10000000000001"}, null, null, null, null);
        assertEquals(1, rows.size());
        assertEquals("battery low", rows.get(0).Context);
        assertEquals(1, rows.get(0).IsRead);
        // The creation time must come back with its milliseconds intact.
        assertEquals(1500000000123L, rows.get(0).getCreateTime().getTime());
        dao.close();
    }
}
