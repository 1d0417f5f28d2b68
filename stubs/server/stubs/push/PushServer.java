/*
 * Stand-in for the app's message push server, which can't be had: a plain TCP server on loopback
 * (port 18084, setting_push_server). A client sends one line {"UserId": id}; push(id, json) then
 * sends that user's connections the message as one line of JSON (the app's MG_UserMsgM).
 */
package stubs.push;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    public static final int DEFAULT_PORT = 18084;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Map<String, List<Socket>> users = new ConcurrentHashMap<>();
    private ServerSocket server;

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Push stand-in on 127.0.0.1:" + server.server.getLocalPort());
    }

    public synchronized void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread("PushServer-accept") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread("PushServer-login") {
                            @Override
                            public void run() {
                                login(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    private void login(Socket s) {
        try {
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8)).readLine();
            JsonObject login = new JsonParser().parse(line).getAsJsonObject();
            String userId = login.get("UserId").getAsString();
            List<Socket> sockets = users.get(userId);
            if (sockets == null) users.put(userId, sockets = new CopyOnWriteArrayList<>());
            sockets.add(s);
        } catch (IOException | RuntimeException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Whether a client of this user is listening.
     */
    public boolean isListening(String userId) {
        List<Socket> sockets = users.get(userId);
        return sockets != null && !sockets.isEmpty();
    }

    /**
     * Sends message to every connection of the user; the number reached.
     */
    public int push(String userId, JsonObject message) {
        List<Socket> sockets = users.get(userId);
        if (sockets == null) return 0;
        int reached = 0;
        for (Socket s : sockets) {
            try {
                OutputStream out = s.getOutputStream();
                out.write((message.toString() + "\n").getBytes(UTF8));
                out.flush();
                reached++;
            } catch (IOException e) {
                sockets.remove(s);
            }
        }
        return reached;
    }

    public synchronized void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (List<Socket> sockets : users.values()) {
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        users.clear();
    }
}
