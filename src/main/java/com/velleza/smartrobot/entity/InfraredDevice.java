/*
 * Record of one paired appliance, kept as a list in settings and turned into JSON for the backend
 * by DeviceSerializer. The type is stored as the numeric id of InfraredTools.InfraredDeviceType
 * and converted both ways by getInfraredType and setInfraredType, so the stored form stays a plain
 * number.
 */
package com.velleza.smartrobot.entity;

import java.io.Serializable;

import cc.velleza.smarthome.utils.InfraredTools;

/**
 * A remote-controlled appliance: its brand, its type and the code group that drives it.
 * indexRow lists the brand's candidate code groups while pairing.
 */
public class InfraredDevice implements Serializable {
    private String name;
    private String brandName;
    /**
     * The chosen code group; TvControlActivity sends it as the second element of every command.
     */
    private int index;
    private int type;
    private String ui_dev_id;
    public String indexRow;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(int type) {
        this.type = type;
    }

    public InfraredTools.InfraredDeviceType getInfraredType() {
        return InfraredTools.InfraredDeviceType.getById(type);
    }

    public void setInfraredType(InfraredTools.InfraredDeviceType infraredType) {
        // A null type is stored as 0.
        this.type = infraredType == null ? 0 : infraredType.getId();
    }

    public String getUi_dev_id() {
        return ui_dev_id;
    }

    public void setUi_dev_id(String ui_dev_id) {
        this.ui_dev_id = ui_dev_id;
    }
}
