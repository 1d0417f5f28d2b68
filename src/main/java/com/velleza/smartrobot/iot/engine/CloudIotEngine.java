/*
 * Keeps one TCP link to the IoT cloud server and uses it as a store of answers. open records the
 * config and key, then connects on its own thread; each successful connect starts a reader thread
 * for that socket and sends a heartbeat packet. send and heartbeat reconnect on demand, while the
 * reader decodes framed packets, stores each decoded one under its session id and posts the id to
 * the handler, where takeResponse later removes it. connect and write share the object's monitor,
 * so they never overlap; close and suspend drop the socket without taking it.
 */
package com.velleza.smartrobot.iot.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.PacketCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The link to the IoT cloud server: one TCP connection to IotConfig.serverAddresses[0] on
 * IotConfig.serverPort. On connecting the client announces its address with a heartbeat packet;
 * every packet that arrives is kept by session id and handed to IotService's handler (what 1).
 */
public class CloudIotEngine extends BaseIotServiceEngine {
    /**
     * Milliseconds a connect may block before it fails.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler handler;
    /**
     * Filled by the reader thread and emptied by takeResponse on another thread, so a concurrent
     * map is used; a second answer for the same session id replaces the first.
     */
    private final ConcurrentHashMap<Integer, DataPackage> responses = new ConcurrentHashMap<>();
    private volatile boolean running;
    /**
     * The current link, or null; the reader, write, close and suspend all clear it, so each reads
     * it once into a local.
     */
    private volatile Socket socket;
    private byte[] key;

    public CloudIotEngine(Context context, IotManager iotManager, Handler handler) {
        this.handler = handler;
        // IotConfig's server address and port are static, so the setting is parsed only by the
        // first engine built; the setting must be "host:port", split at the last colon, e.g.
        // "h:6000" gives host "h" and port 6000.
        if (IotConfig.serverAddresses[0] == null) {
            String server = context.getString(R.string.setting_iot_server);
            int colon = server.lastIndexOf(':');
            IotConfig.serverPort = Integer.parseInt(server.substring(colon + 1));
            IotConfig.serverAddresses[0] = server.substring(0, colon);
        }
    }

    @Override
    public ServiceType getServiceType() {
        return ServiceType.Cloud;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public void open(IotConfig config) {
        this.config = config;
        // A key that is not hex text is used as its UTF-8 bytes instead.
        key = PacketCodec.hexToBytes(config.key);
        if (key == null && config.key != null) {
            try {
                key = config.key.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Set before the connect thread starts, because connect refuses to run while running is
        // false; connecting off the caller's thread keeps open from blocking for up to
        // CONNECT_TIMEOUT.
        running = true;
        new Thread("CloudIotEngine-open") {
            @Override
            public void run() {
                connect();
            }
        }.start();
    }

    private synchronized boolean connect() {
        if (isConnected()) return true;
        if (!running) return false;
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(IotConfig.serverAddresses[0], IotConfig.serverPort), CONNECT_TIMEOUT);
        } catch (IOException e) {
            IotManager.log.warn("CloudIotEngine", "cannot reach the IoT server: " + e);
            closeQuietly(s);
            return false;
        }
        socket = s;
        // close may run while connect blocks (close does not take the monitor), so running is
        // checked again and a socket opened too late is closed at once.
        if (!running) {
            socket = null;
            closeQuietly(s);
            return false;
        }
        // The reader gets this socket, not the field, so it stops with its own socket even after a
        // newer one replaces it.
        new Thread("CloudIotEngine-read") {
            @Override
            public void run() {
                read(s);
            }
        }.start();
        return write(heartbeatPacket());
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[4];
            while (true) {
                in.readFully(head);
                // Bytes 2 and 3 of the header are the whole packet's length, big-endian and
                // including the 4 header bytes: 0x01, 0x02 gives 258, so 254 more bytes are read.
                int length = (head[2] & 0xFF) << 8 | (head[3] & 0xFF);
                // A length below the header's own size cannot frame a packet, so reading stops and
                // the link is closed.
                if (length < 4) break;
                byte[] packet = new byte[length];
                System.arraycopy(head, 0, packet, 0, 4);
                in.readFully(packet, 4, length - 4);
                DataPackage pack = PacketCodec.decodePacket(packet, key);
                if (pack == null) {
                    IotManager.log.warn("CloudIotEngine", "dropped a malformed packet");
                    // The full length has already been read, so the stream stays aligned on the
                    // next packet.
                    continue;
                }
                responses.put(pack.sessionId, pack);
                Message.obtain(handler, 1, pack.sessionId).sendToTarget();
            }
        } catch (IOException e) {
            IotManager.log.warn("CloudIotEngine", "link closed: " + e);
        } finally {
            closeQuietly(s);
            // Clears the field only if no newer socket has replaced this one.
            if (socket == s) socket = null;
        }
    }

    private synchronized boolean write(byte[] packet) {
        Socket s = socket;
        if (s == null) return false;
        try {
            OutputStream out = s.getOutputStream();
            out.write(packet);
            out.flush();
            return true;
        } catch (IOException e) {
            // A failed write drops the socket, so the next connect opens a new one instead of
            // returning true on a dead link.
            closeQuietly(s);
            socket = null;
            return false;
        }
    }

    private byte[] heartbeatPacket() {
        DataPackage pack = new DataPackage(Api.HeartPackage, null);
        // Session 0 and the configured local address tell the server which client is on this link.
        pack.sessionId = 0;
        pack.setSrcAddr(DataPackage.Address.create(config.localAddress, false));
        return PacketCodec.encodePacket(pack, key);
    }

    @Override
    public void send(Api api, int sessionId, byte[] packet) {
        // connect returns true at once when the link is up; if connecting fails the packet is not
        // sent and nothing is reported to the caller.
        if (connect() && !write(packet)) {
            // The server dropped the link since the last packet: connect again once.
            if (connect()) write(packet);
        }
    }

    @Override
    public void heartbeat() {
        if (!running) return;
        // Runs on its own thread because connect can block for up to CONNECT_TIMEOUT.
        new Thread("CloudIotEngine-heartbeat") {
            @Override
            public void run() {
                if (!isConnected()) {
                    connect();
                } else if (!write(heartbeatPacket())) {
                    connect();
                }
            }
        }.start();
    }

    @Override
    public DataPackage takeResponse(int sessionId) {
        // Removing makes each answer available exactly once.
        return responses.remove(sessionId);
    }

    @Override
    public void close() {
        // Cleared first so connect refuses new links; closing the socket makes the reader's
        // readFully throw and its thread end.
        running = false;
        Socket s = socket;
        socket = null;
        closeQuietly(s);
    }

    @Override
    public void release() {
        close();
        // Also drops answers that were never taken.
        responses.clear();
    }

    @Override
    public void suspend() {
        // Unlike close, running stays true, so the next send or heartbeat reconnects.
        Socket s = socket;
        socket = null;
        closeQuietly(s);
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
