package com.velleza.smartrobot.iot;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request sent through IotManager.sendRequest. onResult gets whether the robot answered, and
 * its answer, on the main thread; a request that gets no answer within timeout ms gets
 * (false, null).
 */
public abstract class IotRequest {
    private static final AtomicInteger nextRequestId = new AtomicInteger();

    public int requestId;
    public volatile boolean handled;
    public long sendTime;
    public long timeout = IotConfig.timeoutTable[0];
    public DataPackage data;

    void init() {
        requestId = nextRequestId.incrementAndGet();
        handled = false;
    }

    public void onStart() {
    }

    public void onEnd() {
    }

    public void onResult(boolean success, DataPackage data) {
    }
}
