/*
 * Stand-in for a robot's Wi-Fi hotspot, which is a device: the TCP port the robot opens on its
 * hotspot's gateway address, listening here on loopback (res/values/settings.xml
 * setting_robot_hotspot names the address and port). Each connection's text, up to its end, is
 * kept as the credentials the robot received ("{'ssid':'...','pwd':'...'}").
 */
package stubs.robot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Hotspot {
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket server;

    public synchronized void start(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        final ServerSocket listening = server;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try (Socket socket = listening.accept(); InputStream in = socket.getInputStream()) {
                        ByteArrayOutputStream text = new ByteArrayOutputStream();
                        byte[] buffer = new byte[256];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            text.write(buffer, 0, n);
                        }
                        received.add(new String(text.toByteArray(), StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // closed, or the phone went away
                    }
                }
            }
        }, "hotspot").start();
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            // already closed
        }
        server = null;
    }

    /** The texts the robot received, oldest first. */
    public List<String> received() {
        return new ArrayList<>(received);
    }
}
