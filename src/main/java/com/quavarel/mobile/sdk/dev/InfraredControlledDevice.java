/*
 * Base class for DumbDevice subclasses that carry a remote-control model string, rcModel, through
 * a plain getter and setter; rcModel starts as null.
 */
package com.quavarel.mobile.sdk.dev;

/**
 * 由红外遥控器学习后控制的家电（电视、空调），与遥控器同一地址
 */
public abstract class InfraredControlledDevice extends DumbDevice {

    private static final long serialVersionUID = 1L;

    /**
     * 遥控器型号（红外码库）
     */
    private String rcModel;

    public String getRcModel() {
        return rcModel;
    }

    public void setRcModel(String rcModel) {
        this.rcModel = rcModel;
    }
}
