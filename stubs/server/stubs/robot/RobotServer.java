/*
 * Stand-in for the IoT cloud server and the robots behind it, which can't be had: a plain TCP
 * server on loopback that reads the app's packets with the app's own PacketCodec and answers as a
 * robot would. Each robot (by its serial, the packet's destination) has a battery, action groups,
 * self-check results and a voice-chat state, and keeps the apis of the requests it received:
 *   HeartPackage                 session 0: counted as the sender's heartbeat (the sender is
 *                                registered at its address); otherwise echoed back
 *   UnvarnishedTransmissionData  a steering-engine frame; ReadBatteryCapacity is answered with
 *                                {status, level} (status 1: charging, 8: charging pile found),
 *                                other commands with their own frame
 *   GetActionGroupList           "[name, name, ...]"
 *   ExcuteActionGroupByName, ExcuteNetworkAction, ExcuteMandiAction, PlayEducationResource
 *                                recorded as the robot's last command, echoed back
 *   ExcuteRobotCheckSelf         12 bytes, one per part, 0 = working
 *   RobotChat                    a ChatMessage: login (type 0, channel 1) makes the sender the
 *                                main guardian, heartbeats (type 0, channel 2) and texts (type 2)
 *                                are recorded; each is acknowledged
 *   SetKfcRobotState             TLV {3, on}: switches voice-chat mode and answers the TLV record
 *                                {3, 1 + main guardian's address}
 * say(serial, text) makes a robot send a chat text to its main guardian.
 * startCalls(port) also serves the calling service's side of each robot (the IM SDK stand-in's
 * ServiceLink), one tab-separated line per connection, answered with one line:
 *   DIAL from serial             an online robot takes the call ("ANSWER"); an offline one
 *                                doesn't answer
 *   HANGUP from serial           the call with that user ends ("OK")
 *   DATA from serial text        pass-through data, recorded in order ("OK"); none when offline
 */
package stubs.robot;

import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.PacketCodec;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;
import com.velleza.smartrobot.robotchat.ChatMessage;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RobotServer {
    public static final int DEFAULT_PORT = 18083;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * One robot's state.
     */
    public static class Robot {
        public final String serial;
        public volatile int battery = 80;
        public volatile boolean charging;
        public final List<String> actionGroups = new ArrayList<>(Arrays.asList("wave", "dance", "bow"));
        public final byte[] selfCheck = new byte[12];
        public volatile String guardian;
        public volatile boolean voiceChat;
        public volatile String lastCommand;
        public final List<String> chatTexts = Collections.synchronizedList(new ArrayList<String>());
        public volatile boolean pileFound;
        /**
         * The api of each request the robot received, answered or not.
         */
        public final List<Api> requests = new CopyOnWriteArrayList<>();
        /**
         * Who the robot is in a video call with (null for nobody), and the pass-through data it got.
         */
        public volatile String caller;
        public final List<String> passThrough = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Whether the robot answers at all.
         */
        public volatile boolean online = true;

        Robot(String serial) {
            this.serial = serial;
        }
    }

    private final byte[] key;
    private final Map<String, Robot> robots = new ConcurrentHashMap<>();
    private final Map<String, Socket> clients = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> heartbeats = new ConcurrentHashMap<>();
    private final AtomicInteger pushSession = new AtomicInteger(100000);
    private ServerSocket server;
    private ServerSocket calls;

    /**
     * key: the packet key the app's IoT config holds, as bytes; null for none.
     */
    public RobotServer(byte[] key) {
        this.key = key;
    }

    public static void main(String[] args) throws IOException {
        RobotServer server = new RobotServer(null);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Robot stand-in on 127.0.0.1:" + server.getPort());
    }

    public synchronized void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread("RobotServer-accept") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread("RobotServer-client") {
                            @Override
                            public void run() {
                                serve(s);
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

    /**
     * Serves the calling service's requests on that port.
     */
    public synchronized void startCalls(int port) throws IOException {
        final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        calls = listener;
        Thread accept = new Thread("RobotServer-calls") {
            @Override
            public void run() {
                while (!listener.isClosed()) {
                    try (Socket s = listener.accept()) {
                        s.setSoTimeout(5000);
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8)).readLine();
                        String reply = line == null ? null : call(line.split("\t", 4));
                        if (reply != null) write(s, (reply + "\n").getBytes(UTF8));
                    } catch (IOException e) {
                        // closed, or the caller went away
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * The reply to a calling-service request {verb, from, serial[, data]}; null for none.
     */
    private String call(String[] request) {
        if (request.length < 3) return null;
        Robot robot = robot(request[2]);
        if (!robot.online) return null;
        switch (request[0]) {
            case "DIAL":
                robot.caller = request[1];
                return "ANSWER";
            case "HANGUP":
                if (request[1].equals(robot.caller)) robot.caller = null;
                return "OK";
            case "DATA":
                robot.passThrough.add(request.length > 3 ? request[3] : "");
                return "OK";
            default:
                return null;
        }
    }

    public synchronized int getPort() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            server.close();
            if (calls != null) calls.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients.values()) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    /**
     * Drops every client's connection, as a server restart would.
     */
    public void disconnectClients() {
        for (Socket s : clients.values()) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    public Robot robot(String serial) {
        Robot robot = robots.get(serial);
        if (robot == null) {
            robot = new Robot(serial);
            Robot old = ((ConcurrentHashMap<String, Robot>) robots).putIfAbsent(serial, robot);
            if (old != null) robot = old;
        }
        return robot;
    }

    public int heartbeats(String client) {
        AtomicInteger n = heartbeats.get(client);
        return n == null ? 0 : n.get();
    }

    /**
     * The robot sends text to its main guardian; false when it has none connected.
     */
    public boolean say(String serial, String text) throws IOException {
        Robot robot = robot(serial);
        Socket client = robot.guardian == null ? null : clients.get(robot.guardian);
        if (client == null) return false;
        ChatMessage message = new ChatMessage();
        message.type = 2;
        message.content = text;
        DataPackage pack = new DataPackage(Api.RobotChat, null);
        pack.sessionId = pushSession.incrementAndGet();
        pack.setSrcAddr(DataPackage.Address.create(serial, false));
        pack.setDestAddr(DataPackage.Address.create(robot.guardian, false));
        pack.content = message.toString().getBytes(UTF8);
        write(client, PacketCodec.encodePacket(pack, key));
        return true;
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[4];
            while (true) {
                in.readFully(head);
                int length = (head[2] & 0xFF) << 8 | (head[3] & 0xFF);
                if (length < 4) return;
                byte[] packet = new byte[length];
                System.arraycopy(head, 0, packet, 0, 4);
                in.readFully(packet, 4, length - 4);
                DataPackage request = PacketCodec.decodePacket(packet, key);
                if (request == null) continue;
                String from = request.getSrcAddr() == null ? "" : request.getSrcAddr().addrStr;
                if (from.length() > 0) clients.put(from, s);
                byte[] answer = answer(from, request);
                if (answer != null && request.sessionId != 0) {
                    DataPackage reply = new DataPackage();
                    reply.setApi(request.getApi());
                    reply.sessionId = request.sessionId;
                    reply.setSrcAddr(request.getDestAddr());
                    reply.setDestAddr(request.getSrcAddr());
                    reply.content = answer;
                    write(s, PacketCodec.encodePacket(reply, key));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            clients.values().remove(s);
        }
    }

    private static void write(Socket s, byte[] packet) throws IOException {
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(packet);
            out.flush();
        }
    }

    /**
     * The content of the reply; null for none.
     */
    private byte[] answer(String from, DataPackage request) {
        Api api = request.getApi();
        if (api == Api.HeartPackage) {
            if (request.sessionId == 0) {
                AtomicInteger n = heartbeats.get(from);
                if (n == null) heartbeats.put(from, n = new AtomicInteger());
                n.incrementAndGet();
                return null;
            }
            return request.content;
        }
        String serial = request.getDestAddr() == null ? "" : request.getDestAddr().addrStr;
        Robot robot = robot(serial);
        robot.requests.add(api);
        if (!robot.online || api == null) return null;
        byte[] content = request.content;
        switch (api) {
            case UnvarnishedTransmissionData: {
                byte[] frame = SteeringEngineProtocol.decode(content);
                if (frame == null) return null;
                if ((frame[0] & 0xFF) == SteeringEngineProtocol.Api.ReadBatteryCapacity.getCmd()) {
                    return SteeringEngineProtocol.create(SteeringEngineProtocol.Api.ReadBatteryCapacity,
                            new byte[]{(byte) ((robot.charging ? 1 : 0) | (robot.pileFound ? 8 : 0)), (byte) robot.battery}).encode();
                }
                return content;
            }
            case GetActionGroupList:
                return robot.actionGroups.toString().getBytes(UTF8);
            case ExcuteActionGroupByName:
            case ExcuteNetworkAction:
            case ExcuteMandiAction:
            case PlayEducationResource:
                robot.lastCommand = new String(content, UTF8);
                return content;
            case ExcuteRobotCheckSelf:
                return robot.selfCheck.clone();
            case RobotChat: {
                ChatMessage message = ChatMessage.parse(new String(content, UTF8));
                if (message == null) return null;
                if (message.type == 0 && message.channel == 1) {
                    robot.guardian = from;
                } else if (message.type == 2) {
                    robot.chatTexts.add(message.content);
                }
                ChatMessage ack = new ChatMessage();
                ack.type = message.type;
                ack.channel = message.channel;
                return ack.toString().getBytes(UTF8);
            }
            case SetKfcRobotState: {
                if (content.length < 2 || content[0] != 3) return null;
                robot.voiceChat = content[1] == 1;
                byte[] guardian = (robot.guardian == null ? "" : robot.guardian).getBytes(UTF8);
                int length = 2 + guardian.length;
                byte[] tlv = new byte[2 + length];
                tlv[0] = (byte) (length >> 8);
                tlv[1] = (byte) length;
                tlv[2] = 3;
                tlv[3] = 1;
                System.arraycopy(guardian, 0, tlv, 4, guardian.length);
                return tlv;
            }
            case GetKfcRobotStates:
                return new byte[]{0, 3, 3, 1, (byte) (robot.voiceChat ? 1 : 0)};
            default:
                return content;
        }
    }
}
