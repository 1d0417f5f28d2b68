package com.velleza.smartrobot.iot;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The IoT packet:
 * <pre>
 * 'V' 'Z' | length (2) | flag | options | api id (2) | session id (4) | id (4)
 *         | source length (1) + source | destination length (1) + destination
 *         | payload | checksum | 0D 0A
 * </pre>
 * Numbers are big-endian; length counts the whole packet; options bit 0 is "no response" and bit
 * 1 says the payload is encrypted (PacketCipher, with the packet key); the checksum is the
 * byte-wrapped sum of every byte before it. The payload is the package's content, else its
 * response, its out text or its in map (as JSON).
 */
public class PacketCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte MAGIC_0 = 0x56, MAGIC_1 = 0x5A;
    /**
     * Bytes before the addresses, and after the payload.
     */
    public static final int HEADER_LENGTH = 16, TRAILER_LENGTH = 3;

    public static final byte[][] ZERO_ID = {{0, 0, 0, 0}};
    public static final byte[][] FF_MASK = {{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}};
    /**
     * The flag and the "no response" option of the engine opened last.
     */
    public static final byte[] FLAG_A = {0};
    public static final boolean[] FLAG_B = {false};

    public static boolean isHexString(String s) {
        return s != null && s.length() > 0 && s.length() % 2 == 0 && s.matches("[0-9a-fA-F]+");
    }

    /**
     * Null when s is not hex.
     */
    public static byte[] hexToBytes(String s) {
        if (!isHexString(s)) return null;
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }

    /**
     * Big-endian, from the last 4 bytes at most.
     */
    public static int toInteger(byte[] bytes) {
        int value = 0;
        for (int i = Math.max(0, bytes.length - 4); i < bytes.length; i++) value = (value << 8) | (bytes[i] & 0xFF);
        return value;
    }

    public static boolean deepEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part != null) out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * source[from, to).
     */
    public static byte[] copyRange(int from, int to, byte[] source) {
        return Arrays.copyOfRange(source, from, to);
    }

    public static byte[] encodePacket(DataPackage pack, byte[] key) {
        byte[] payload = pack.content;
        if (payload == null) {
            String text = pack.IotResponse != null ? new Gson().toJson(pack.IotResponse)
                    : pack.getOut() != null ? pack.getOut() : pack.getIn() != null ? new Gson().toJson(pack.getIn()) : "";
            payload = text.getBytes(UTF8);
        }
        if (key != null) payload = PacketCipher.encrypt(payload, key);
        byte[] src = pack.getSrcAddr() == null ? new byte[0] : pack.getSrcAddr().addrByteArray;
        byte[] dest = pack.getDestAddr() == null ? new byte[0] : pack.getDestAddr().addrByteArray;
        int length = HEADER_LENGTH + 1 + src.length + 1 + dest.length + payload.length + TRAILER_LENGTH;
        int api = pack.getApi() == null ? 0 : pack.getApi().getApiId();
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        out.write(MAGIC_0);
        out.write(MAGIC_1);
        out.write(length >> 8);
        out.write(length);
        out.write(FLAG_A[0]);
        out.write((FLAG_B[0] ? 1 : 0) | (key != null ? 2 : 0));
        out.write(api >> 8);
        out.write(api);
        for (int shift = 24; shift >= 0; shift -= 8) out.write(pack.sessionId >> shift);
        out.write(ZERO_ID[0], 0, 4);
        out.write(src.length);
        out.write(src, 0, src.length);
        out.write(dest.length);
        out.write(dest, 0, dest.length);
        out.write(payload, 0, payload.length);
        byte[] bytes = out.toByteArray();
        byte check = 0;
        for (byte b : bytes) check += b;
        return concat(bytes, new byte[]{check, 0x0D, 0x0A});
    }

    /**
     * The package in a packet; null when the packet is malformed or its payload does not decrypt
     * with key.
     */
    public static DataPackage decodePacket(byte[] bytes, byte[] key) {
        if (bytes == null || bytes.length < HEADER_LENGTH + 2 + TRAILER_LENGTH || bytes[0] != MAGIC_0 || bytes[1] != MAGIC_1
                || ((bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF)) != bytes.length
                || bytes[bytes.length - 2] != 0x0D || bytes[bytes.length - 1] != 0x0A) {
            return null;
        }
        byte check = 0;
        for (int i = 0; i < bytes.length - TRAILER_LENGTH; i++) check += bytes[i];
        if (check != bytes[bytes.length - TRAILER_LENGTH]) return null;
        int pos = HEADER_LENGTH;
        int srcLength = bytes[pos++] & 0xFF;
        if (pos + srcLength >= bytes.length - TRAILER_LENGTH) return null;
        byte[] src = copyRange(pos, pos + srcLength, bytes);
        pos += srcLength;
        int destLength = bytes[pos++] & 0xFF;
        if (pos + destLength > bytes.length - TRAILER_LENGTH) return null;
        byte[] dest = copyRange(pos, pos + destLength, bytes);
        pos += destLength;
        byte[] payload = copyRange(pos, bytes.length - TRAILER_LENGTH, bytes);
        if ((bytes[5] & 2) != 0) {
            if (key == null) return null;
            payload = PacketCipher.decrypt(payload, key);
            if (payload == null) return null;
        }
        DataPackage pack = new DataPackage();
        pack.setApi(Api.getApiById((bytes[6] & 0xFF) << 8 | (bytes[7] & 0xFF)));
        pack.sessionId = toInteger(copyRange(8, 12, bytes));
        pack.setSrcAddr(DataPackage.Address.create(src, false));
        pack.setDestAddr(DataPackage.Address.create(dest, false));
        pack.content = payload;
        pack.setOut(new String(payload, UTF8));
        return pack;
    }
}
