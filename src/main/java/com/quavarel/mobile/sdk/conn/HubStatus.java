/*
 * The hub's connection to the cloud; ConnectionManager holds the current value.
 */
package com.quavarel.mobile.sdk.conn;

/**
 * 家庭主机（HUB）与云端的连接状态。
 */
public enum HubStatus {
    ONLINE,
    OFFLINE
}
