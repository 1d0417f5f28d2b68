/*
 * Finds a hub on the local network by UDP broadcast and reports the result once through
 * HubInfoCallback. run opens a socket and starts an inner BroadcastThread that keeps resending a
 * discovery request, while run itself loops receiving replies and passes hub-info packets to
 * handleResponse. A found hub, an error reply or 50 unanswered broadcasts each end the search
 * through shutdown, and the checks of running under stateLock let only the first of these reach
 * the callback.
 */
package com.quavarel.mobile.sdk.udp;

import android.content.Context;

import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.util.NetUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取HUB设备信息线程
 */
public class HubInfoThread extends Thread {

    private DatagramSocket socket;
    private int requestType;
    private String broadcastAddress;
    private BroadcastThread broadcastThread;
    protected volatile boolean running = true;

    private Object stateLock = new Object();

    private HubInfoCallback callback;

    public interface HubInfoCallback {

        void onTimeout();

        void onHubFound(String chipId, String productCode);

        void onError(int code, String message);

    }

    public HubInfoThread(Context context, int keyType) {
        this.requestType = keyType;
        // 全网段广播
        String localIp = NetUtils.getLocalIpAddress(context);
        broadcastAddress = localIp.substring(0, localIp.lastIndexOf('.')) + ".255";
    }

    @Override
    public void run() {
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            LogManager.error("GetHubInfoThread", e);
            if (callback != null) {
                callback.onError(-1, "创建连接失败");
            }
            return;
        }

        // Synchronized with shutdown. If shutdown ran first, the socket is closed and no
        // broadcaster starts; otherwise the broadcaster exists before shutdown looks for it to
        // cancel it.
        synchronized (this) {
            if (!running) {
                socket.close();
                return;
            }
            broadcastThread = new BroadcastThread();
            broadcastThread.start();
        }

        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        while (running) {
            LogManager.debug("GetHubInfoThread", "begin to recv data");
            try {
                // Blocks until a datagram arrives; shutdown closes the socket, which makes this
                // throw, and the loop then ends because running is false.
                socket.receive(packet);
                byte[] data = packet.getData();
                int len = packet.getLength();
                byte[] host = new byte[len];

                System.arraycopy(data, 0, host, 0, len);
                Packet packetResponse = Packet.decode2(host);
                LogManager.debug("GetHubInfoThread", "recv data=" + packetResponse.getContent());
                if (packetResponse != Packet.INVALID) {
                    // 仅处理HUB信息响应包
                    if (packetResponse.type == -79) {
                        handleResponse(packetResponse.getContent());
                    }
                }
            } catch (IOException e) {
                LogManager.error("GetHubInfoThread", e);
            }
        }
    }

    private void handleResponse(String content) {
        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(content);
        } catch (JSONException e) {
            return;
        }
        // Checked under stateLock so that a reply arriving after a timeout or an earlier result
        // cannot fire a second callback.
        synchronized (stateLock) {
            if (!running) {
                return;
            }
            boolean stop = false;
            try {
                int ret = jsonResponse.getInt("ret");
                // 返回码110时忽略，继续等待
                if (ret == 110) {
                    return;
                }

                if (ret == 0) {
                    String chipId = jsonResponse.getString("chip_id");
                    String productCode = jsonResponse.getString("product_code");
                    LogManager.debug("GetHubInfoThread", "chip_id=" + chipId
                            + ", product_code=" + productCode);
                    if (callback != null) {
                        callback.onHubFound(chipId, productCode);
                    }
                } else {
                    String msg = jsonResponse.optString("msg");
                    if (callback != null) {
                        callback.onError(ret, msg);
                    }
                }
                // Reached only after a hub or error result, so a reply missing ret, chip_id or
                // product_code is logged and the search keeps waiting.
                stop = true;
            } catch (JSONException e) {
                LogManager.error("GetHubInfoThread", e);
            }
            if (stop) {
                this.shutdown();
            }
        }
    }

    /**
     * Can be called more than once, from the receiving thread, from the broadcaster or from
     * outside: it clears running, interrupts this thread, cancels the broadcaster and closes the
     * socket.
     */
    public synchronized void shutdown() {
        running = false;
        this.interrupt();
        if (broadcastThread != null) {
            broadcastThread.cancel();
        }
        if (socket != null) {
            if (!socket.isClosed()) {
                socket.close();
            }
            if (!socket.isConnected()) {
                socket.disconnect();
            }
        }
    }

    private class BroadcastThread extends Thread {

        private volatile boolean running = true;

        private int retryCount = 0;

        @Override
        public void run() {
            try {
                // 延后1s再开始广播
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                return;
            }

            // The post-increment allows exactly 50 sends before the count check fails, leaving
            // retryCount at 51. With the 1 s start delay and 1 s pauses, the timeout comes after
            // about 51 s. A send that throws skips its pause, so failed attempts are counted
            // without waiting.
            while (running && retryCount++ < 50) {
                try {
                    DiscoveryRequest request = new DiscoveryRequest(requestType);
                    byte[] data = request.toBytes();
                    DatagramPacket dp = new DatagramPacket(data, data.length,
                            InetAddress.getByName(broadcastAddress), 9001);
                    socket.send(dp);
                    LogManager.debug("GetHubInfoThread",
                            "send udp data, retryCount=" + retryCount + ", dest ip="
                                    + broadcastAddress + ", port=9001");
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (Exception e) {
                    LogManager.error("GetHubInfoThread", e);
                }
            }

            // Fires onTimeout only when the loop ended by using up its retries, and only if
            // neither this broadcaster was cancelled nor a result already stopped the search.
            if (running) {
                synchronized (stateLock) {
                    if (running && HubInfoThread.this.running && retryCount >= 50) {
                        HubInfoThread.this.shutdown();

                        if (callback != null) {
                            callback.onTimeout();
                        }
                    }
                }
            }
        }

        public void cancel() {
            running = false;
            interrupt();
        }
    }

    /**
     * Set this before start() so that even a socket-creation failure reaches the callback.
     */
    public void setCallback(HubInfoCallback callback) {
        this.callback = callback;
    }
}
