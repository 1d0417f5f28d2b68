/*
 * Links a timer to a scene with its crontab string; copyFrom copies all three fields from another
 * instance, which must not be null.
 */
package com.quavarel.mobile.sdk.relation;

import java.io.Serializable;

/**
 * 定时任务与场景的关联：按 crontab（见 {@link CronSchedule}）定时执行场景 uc_scene_id。
 */
public class TimeRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    public String timer_id;
    public String uc_scene_id;
    public String crontab;

    public TimeRelation() {
    }

    public void copyFrom(TimeRelation other) {
        timer_id = other.timer_id;
        uc_scene_id = other.uc_scene_id;
        crontab = other.crontab;
    }
}
