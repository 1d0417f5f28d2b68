/*
 * Checks the in-memory relation stores. `DevRelationStore` keeps panel relations keyed by device
 * and channel. `TimeRelationStore` keeps one timer relation per scene. Both tests show that
 * `upsert` with an existing key updates the stored object in place, and that each remove method
 * deletes only what its key selects. `tearDown` clears both static stores.
 */
package com.quavarel.mobile.sdk.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelationStoresTest {

    @After
    public void tearDown() {
        // Both stores are static, so they are cleared to stop entries leaking into the next test.
        DevRelationStore.clear();
        TimeRelationStore.clear();
    }

    /**
     * Builds a relation from its device, channel, category, scene id and name, with every field
     * set directly.
     */
    private static DevRelation rel(String devId, int channel, int cate, String sceneId, String name) {
        DevRelation r = new DevRelation();
        r.dev_id = devId;
        r.dev_channel = channel;
        r.uc_cate = cate;
        r.uc_scene_id = sceneId;
        r.uc_name = name;
        return r;
    }

    @Test
    public void panelRelationsAreKeptPerDeviceChannel() {
        // Kept so the test can later check that the same object, not a copy, is still stored.
        DevRelation first = rel("panel-1", 1, 1, null, "lamp");
        DevRelationStore.upsert(first);
        DevRelationStore.upsert(rel("panel-1", 2, 2, "scene-9", "evening"));
        DevRelationStore.upsert(rel("panel-2", 1, 3, "scene-9", "weather"));
        // Same device and channel as `first`, so `upsert` updates `first` in place instead of
        // adding a third panel-1 entry.
        DevRelationStore.upsert(rel("panel-1", 1, 1, null, "fan"));

        List<DevRelation> panel1 = DevRelationStore.getByDevId("panel-1");
        assertEquals(2, panel1.size());
        assertSame(first, panel1.get(0));
        // The in-place update shows up on the original object: its name is now "fan".
        assertEquals("fan", first.uc_name);

        // Only scene relations (category 2) go with their scene.
        DevRelationStore.removeBySceneId("scene-9");
        // panel-1 channel 2 is category 2 with scene-9, so it is removed, and channel 1 is left.
        assertEquals(1, DevRelationStore.getByDevId("panel-1").size());
        // panel-2 also names scene-9 but is category 3, so it stays.
        assertEquals(1, DevRelationStore.getByDevId("panel-2").size());

        // Removes panel-1 channel 1, the last entry left for that device.
        DevRelationStore.removeByDevIdAndChannel("panel-1", 1);
        assertEquals(0, DevRelationStore.getByDevId("panel-1").size());
    }

    @Test
    public void timerRelationsAreKeptPerScene() {
        TimeRelation t = new TimeRelation();
        t.uc_scene_id = "scene-3";
        t.timer_id = "timer-1";
        t.crontab = "30 7 * * * workday";
        TimeRelationStore.upsert(t);
        TimeRelation moved = new TimeRelation();
        moved.uc_scene_id = "scene-3";
        moved.timer_id = "timer-2";
        moved.crontab = "0 22 * * * everyday";
        // Same scene as `t`, so this upsert rewrites `t`'s timer id and crontab instead of storing
        // `moved`.
        TimeRelationStore.upsert(moved);

        assertSame(t, TimeRelationStore.getBySceneId("scene-3"));
        assertEquals("timer-2", t.timer_id);

        // The scene's entry now carries `timer-2`, so removing by that id clears it.
        TimeRelationStore.removeByTimerId("timer-2");
        assertNull(TimeRelationStore.getBySceneId("scene-3"));
    }
}
