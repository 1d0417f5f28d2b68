/*
 * A process-wide singleton that splits the host setting into a host and a port in ServerHosts,
 * then has AppEnv rebuild every URL from them. It also tracks whether the hub is online; that
 * status starts as OFFLINE and disconnect sets it back to OFFLINE.
 */
package com.quavarel.mobile.sdk.conn;

import android.content.Context;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.log.LogManager;

/**
 * 与云端的连接：确定服务器地址并生成各接口 URL，记录 HUB 的在线状态。
 * <p>服务器地址取自宿主的设定 setting_smarthome_host（"host:port"）。</p>
 */
public final class ConnectionManager {

    private static final String TAG = "ConnectionManager";

    private static final ConnectionManager instance = new ConnectionManager();

    /**
     * Volatile, so a status set on one thread is seen by getHubStatus on another thread without
     * locking.
     */
    private volatile HubStatus hubStatus = HubStatus.OFFLINE;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Sets the server hosts from the setting and builds every URL in AppEnv. AppEnv.init must have
     * run.
     */
    public synchronized void connect() {
        Context context = SdkManager.getContext();
        String hostPort = context.getString(R.string.setting_smarthome_host).trim();
        // lastIndexOf splits at the last colon, so "myhost:8080" gives host "myhost" and port
        // 8080. A string with no colon, or whose only colon comes first, is used whole as the host
        // with port 0. A non-numeric port makes parseInt throw.
        int colon = hostPort.lastIndexOf(':');
        if (colon > 0) {
            ServerHosts.setServerHost(hostPort.substring(0, colon));
            ServerHosts.setServerPort(Integer.parseInt(hostPort.substring(colon + 1)));
        } else {
            ServerHosts.setServerHost(hostPort);
            ServerHosts.setServerPort(0);
        }
        // Must come after the host and port setters, because initUrl builds its URLs from
        // ServerHosts.
        AppEnv.initUrl();
        LogManager.debug(TAG, "connect() app server=" + ServerHosts.getAppServerUrl());
    }

    public synchronized void disconnect() {
        hubStatus = HubStatus.OFFLINE;
    }

    public void setHubStatus(HubStatus status) {
        hubStatus = status;
        LogManager.debug(TAG, "hub status=" + status);
    }

    public HubStatus getHubStatus() {
        return hubStatus;
    }
}
