/*
 * Runs one push connection per instance on its own thread: it connects, sends the user id as a
 * JSON line, then parses each further line into a message for the listener. UsrMap records the
 * live connection per user id, and the thread removes its own entry when the connection ends for
 * any reason.
 */
package com.velleza.smartrobot.push;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.utils.ApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push connection of one user id: a line of JSON {"UserId": id} says who listens, then each
 * line the server sends is a message (MG_UserMsgM as JSON, dates as "/Date(ms)/").
 */
public class PopSocket extends Thread {
    /**
     * The open connections by user id.
     */
    public static final Map<String, PopSocket> UsrMap = new ConcurrentHashMap<>();

    public interface MessageListener {
        void onMessage(MG_UserMsgM message);
    }

    /**
     * Only reading is customised: "/Date(1500000000000)/" becomes new Date(1500000000000) through
     * ApiClient.cleanJsonDate.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(JsonElement element, Type type, JsonDeserializationContext ctx) {
            return new Date(Long.parseLong(ApiClient.cleanJsonDate(element.getAsString())));
        }
    }).create();

    private final String host;
    private final int port;
    private final String userId;
    private final MessageListener listener;
    private volatile Socket socket;

    /**
     * server is "host:port", split at the last colon.
     */
    public PopSocket(String server, String userId, MessageListener listener) {
        super("PopSocket-" + userId);
        int colon = server.lastIndexOf(':');
        this.host = server.substring(0, colon);
        this.port = Integer.parseInt(server.substring(colon + 1));
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Socket s = new Socket();
            // Stored before connecting, so close from another thread can also break off a connect
            // still in progress.
            socket = s;
            s.connect(new InetSocketAddress(host, port), 10000);
            OutputStream out = s.getOutputStream();
            // gson.toJson quotes and escapes the id, so the first line is valid JSON.
            out.write(("{\"UserId\":" + gson.toJson(userId) + "}\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                // Runs on this thread; a line that is not valid JSON throws a RuntimeException and
                // ends the connection.
                listener.onMessage(gson.fromJson(line, MG_UserMsgM.class));
            }
        } catch (IOException | RuntimeException e) {
            IotManager.log.warn("PopSocket", "push connection of " + userId + " ended: " + e);
        } finally {
            close();
            // Removes the entry only while it still maps to this instance, so a newer connection
            // for the same user stays listed.
            UsrMap.remove(userId, this);
        }
    }

    /**
     * Before run has begun there is no socket and nothing happens; afterwards, closing makes
     * readLine throw and run end.
     */
    public void close() {
        Socket s = socket;
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
