/*
 * Builds and parses the framed messages exchanged with the hub over UDP: a 10-byte header followed
 * by UTF-8 content. encode writes a start byte, a version, the type, a big-endian 4-byte sequence,
 * a big-endian 2-byte content length and a return code. decode2 reads type, sequence, length and
 * return code back, and returns the shared INVALID instance for frames that are too short or whose
 * length field disagrees with the frame size.
 */
package com.quavarel.mobile.sdk.udp;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Packet {

    /**
     * Callers detect a bad frame by comparing against this instance by reference.
     */
    public static final Packet INVALID = new Packet(0, 0, "INVALID PACKET");

    protected int type;
    protected int sequence;
    protected String content;
    protected int ret;

    private static int sequenceCounter = 1;

    protected Packet() {

    }

    protected Packet(int type, int seq, String content) {
        this(type, seq, 0, content);
    }

    protected Packet(int type, int seq, int ret, String content) {
        this.type = type;
        sequence = seq;
        this.ret = ret;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public byte[] toBytes() {
        return encode(this.type, this.sequence, this.ret, this.content);
    }

    /**
     * @return seq
     */
    public static synchronized int nextSequence() {
        // Synchronized so concurrent callers get distinct values; it starts at 1 and, by int
        // overflow, wraps to negative after Integer.MAX_VALUE.
        return sequenceCounter++;
    }

    /**
     * 从设备返回的数据中解包
     */
    public static Packet decode2(byte[] data) {

        // 最小值
        if (data == null || data.length < 10) {
            Log.e("Packet", "decode() packet data length < 10");
            return Packet.INVALID;
        }
        byte[] contentLengthBytes = new byte[2];
        System.arraycopy(data, 7, contentLengthBytes, 0, 2);
        // Read as a signed short, so a length field of 0x8000 or more becomes negative and the
        // size check below rejects the frame.
        short contentLen = bytesToShort(contentLengthBytes);
        // The frame must be exactly header plus content, e.g. a length of 2 needs 12 bytes; extra
        // or missing bytes give INVALID.
        if (data.length != contentLen + 10) {
            Log.e("Packet", "decode() packet contentLength is incorrect.");
            return Packet.INVALID;
        }

        Packet result = new Packet();
        // Stored as a signed byte, so a type byte of 0xB1 reads back as -79.
        result.type = data[2];
        byte[] cseq = new byte[4];
        System.arraycopy(data, 3, cseq, 0, 4);
        result.sequence = bytesToInt(cseq);

        result.ret = data[9];

        // With no content, the content field stays null rather than an empty string.
        if (contentLen > 0) {
            byte[] cdata = new byte[contentLen];
            System.arraycopy(data, 10, cdata, 0, contentLen);
            String content = "";
            try {
                content = new String(cdata, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            result.content = content;
        }
        return result;
    }

    /**
     * 封包，用于发送
     */
    public static byte[] encode(int type, int sequence, int ret, String content) {
        // Null or empty content encodes as a header-only frame of 10 bytes.
        if (TextUtils.isEmpty(content)) {
            return encode(type, sequence, ret, new byte[0]);
        }
        byte[] contentBytes;
        try {
            // Java always supports UTF-8, so the fallback to an empty body does not arise in
            // practice.
            contentBytes = content.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            contentBytes = new byte[] {};
        }
        return encode(type, sequence, ret, contentBytes);
    }

    /**
     * 封包，用于发送<br>
     * 格式:<br>
     * <起始码+版本号+类型+序列号+内容长度+返回码+内容>
     */
    public static byte[] encode(int type, int sequence, int ret, byte[] content) {
        int contentLen = content != null ? content.length : 0;
        // heads 起始码1+版本1+类型1+序列4+内容长度2+返回码1
        int headLen = 10;
        byte[] buffer = new byte[headLen + contentLen];
        // 起始码
        buffer[0] = (byte)0xFA;
        // 版本号
        buffer[1] = 1;
        // 类型
        buffer[2] = (byte)type;
        // 序列号
        byte[] cseq = intToBytes(sequence);
        System.arraycopy(cseq, 0, buffer, 3, 4);
        // 内容长度
        byte[] clen = shortToBytes((short)contentLen); // 长度
        // Only the low 16 bits of the length are written, high byte first, e.g. 300 gives the
        // bytes 0x01 0x2C.
        System.arraycopy(clen, 0, buffer, 7, 2);
        // 返回码
        buffer[9] = (byte)ret;

        if (contentLen > 0) {
            System.arraycopy(content, 0, buffer, headLen, contentLen);
        }
        return buffer;
    }

    // 整形转换成4字节的byte数组
    private static byte[] intToBytes(int value) {
        return new byte[] {
                (byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8),
                (byte)(value >> 0)
        };
    }

    private static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8)
                | ((bytes[3] & 0xFF) << 0);
    }

    private static byte[] shortToBytes(short value) {
        return new byte[] {
                (byte)(value >> 8), (byte)(value >> 0)
        };
    }

    public static short bytesToShort(byte[] bytes) {
        return (short)(((bytes[0] & 0xFF) << 8) | ((bytes[1] & 0xFF) << 0));
    }

    @Override
    public String toString() {
        return "Packet [type=" + type + ", sequence=" + sequence + ", ret=" + ret + ", content="
                + content + "]";
    }

}
