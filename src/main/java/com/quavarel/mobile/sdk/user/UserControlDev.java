/*
 * Serializable binding with public fields. dev_id and dev_channel stay 0 and user_id stays null
 * until assigned.
 */
package com.quavarel.mobile.sdk.user;

import java.io.Serializable;

/**
 * 健康设备的某个通道与家庭成员的绑定：该通道测得的数据记在这个成员名下。
 */
public class UserControlDev implements Serializable {

    private static final long serialVersionUID = 1L;

    public int dev_id;
    public int dev_channel;
    public String user_id;

    public UserControlDev() {
    }
}
