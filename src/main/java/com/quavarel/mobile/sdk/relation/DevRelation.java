/*
 * Holds one key-binding record with fields named as in the cloud record.
 * RelationBiz.queryRelations fills it from JSON and leaves uc_name and uc_scene_name unset.
 */
package com.quavarel.mobile.sdk.relation;

import java.io.Serializable;

/**
 * 面板按键（设备的某个通道）的关联：按下时控制另一设备（uc_cate 1）或执行场景/服务（uc_cate 2、3）。
 * <p>字段名与云端的关联记录一致。</p>
 */
public class DevRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    public String dev_id;
    public String dev_addr;
    public int dev_channel;
    public String uc_id;
    public String uc_addr;
    public String uc_name;
    public int uc_cate;
    public String uc_scene_id;
    public String uc_scene_name;

    public DevRelation() {
    }

    /**
     * Copies every field, so other must not be null.
     */
    public void copyFrom(DevRelation other) {
        dev_id = other.dev_id;
        dev_addr = other.dev_addr;
        dev_channel = other.dev_channel;
        uc_id = other.uc_id;
        uc_addr = other.uc_addr;
        uc_name = other.uc_name;
        uc_cate = other.uc_cate;
        uc_scene_id = other.uc_scene_id;
        uc_scene_name = other.uc_scene_name;
    }
}
