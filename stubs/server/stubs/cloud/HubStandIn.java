package stubs.cloud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the smart-home hub (a device) on the LAN: it answers the SDK's UDP discovery. A
 * request frame of type 0xB0 (0xFA, version 1, type, 4-byte sequence, 2-byte length, ret, UTF-8
 * content) gets a 0xB1 frame with the same sequence and {"ret":0,"chip_id":..,"product_code":..}.
 * It binds a loopback address only (127.x.x.x), e.g. the ".255" address the SDK broadcasts to when
 * the phone's address is 127.0.0.1.
 */
public class HubStandIn {

    private final String chipId;
    private final String productCode;
    private DatagramSocket socket;
    private Thread thread;

    public HubStandIn(String chipId, String productCode) {
        this.chipId = chipId;
        this.productCode = productCode;
    }

    public synchronized void start(String loopbackAddress, int port) throws IOException {
        InetAddress address = InetAddress.getByName(loopbackAddress);
        if (!address.isLoopbackAddress()) {
            throw new IllegalArgumentException("loopback only: " + loopbackAddress);
        }
        socket = new DatagramSocket(new InetSocketAddress(address, port));
        final DatagramSocket s = socket;
        thread = new Thread(() -> serve(s), "hub-stand-in");
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void serve(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                s.receive(in);
                ByteBuffer frame = ByteBuffer.wrap(in.getData(), 0, in.getLength());
                if (in.getLength() < 10 || frame.get(0) != (byte) 0xFA || frame.get(2) != (byte) 0xB0) {
                    continue;
                }
                byte[] reply = frame(0xB1, frame.getInt(3),
                        "{\"ret\":0,\"chip_id\":\"" + chipId + "\",\"product_code\":\"" + productCode + "\"}");
                s.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                // a broken datagram; wait for the next
            }
        }
    }

    private static byte[] frame(int type, int sequence, String content) {
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(10 + body.length);
        out.put((byte) 0xFA).put((byte) 1).put((byte) type).putInt(sequence)
                .putShort((short) body.length).put((byte) 0).put(body);
        return out.array();
    }

    /** Runs a hub on 127.0.0.255:9001 (the SDK's discovery port) with the given chip id. */
    public static void main(String[] args) throws IOException {
        HubStandIn hub = new HubStandIn(args.length > 0 ? args[0] : "hub-0001", args.length > 1 ? args[1] : "1");
        hub.start("127.0.0.255", 9001);
        System.out.println("hub stand-in on 127.0.0.255:9001");
    }
}
