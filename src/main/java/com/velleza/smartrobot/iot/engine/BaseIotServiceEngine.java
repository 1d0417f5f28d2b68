package com.velleza.smartrobot.iot.engine;

import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;

/**
 * One link of IotService. Answers that arrive are kept by session id until IotService takes
 * them.
 */
public abstract class BaseIotServiceEngine {

    public enum ServiceType {
        TCP, UDP, Cloud, Bluetooth
    }

    protected IotConfig config;

    public IotConfig getConfig() {
        return config;
    }

    /**
     * The config the engine was opened with, which also tells it apart.
     */
    public IotConfig getEngineId() {
        return config;
    }

    public abstract ServiceType getServiceType();

    public ServiceType getConnectionType() {
        return getServiceType();
    }

    /**
     * Opened and not closed since.
     */
    public abstract boolean isRunning();

    /**
     * The link is up now.
     */
    public abstract boolean isConnected();

    public abstract void open(IotConfig config);

    public abstract void close();

    public abstract void release();

    public abstract void suspend();

    public abstract void send(Api api, int sessionId, byte[] packet);

    /**
     * Keeps the link alive: reconnects it when it is down and tells the server this client is
     * still there.
     */
    public abstract void heartbeat();

    /**
     * The answer for the session, removed; null when none has arrived.
     */
    public abstract DataPackage takeResponse(int sessionId);
}
