/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. Calls and pass-through data go to the other end over loopback.
 */
package com.yzxtcp.tools.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The line to the calling service, which hands each request to the user it names (here the robot
 * stand-in). The host app's string setting "setting_call_server" ("host:port") says where it is.
 * A request is one line of tab-separated fields, the reply one line; requests go out one at a
 * time, in order, and each reply (null when none came) is handed on on the main thread.
 */
public final class ServiceLink {
    public interface Reply {
        void onReply(String reply);
    }

    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ServiceLink");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile String host;
    private static volatile int port;

    private ServiceLink() {
    }

    /** Reads the service's address from the host app's settings. */
    public static void init(Context context) {
        int id = context.getResources().getIdentifier("setting_call_server", "string", context.getPackageName());
        String address = id == 0 ? "" : context.getString(id).trim();
        int colon = address.lastIndexOf(':');
        host = colon > 0 ? address.substring(0, colon) : null;
        port = colon > 0 ? Integer.parseInt(address.substring(colon + 1)) : 0;
    }

    /** Sends the fields as one request; reply (may be null) hears the answer. */
    public static void send(final Reply reply, final String... fields) {
        sender.execute(() -> {
            final String answer = request(String.join("\t", fields));
            if (reply != null) {
                main.post(() -> reply.onReply(answer));
            }
        });
    }

    private static String request(String line) {
        if (host == null) {
            return null;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write((line.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (Exception e) {
            return null;
        }
    }
}
