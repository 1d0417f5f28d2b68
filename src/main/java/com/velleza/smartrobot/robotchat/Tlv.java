/*
 * Encodes and decodes type-value records. toBytes writes the type byte followed by the value
 * bytes, with no length. parseAll reads a sequence in which each record is a two-byte big-endian
 * length, then the type byte, then length minus one value bytes. ByteUtils supplies the
 * bounds-checked slicing and big-endian integer conversion that parseAll relies on.
 */
package com.velleza.smartrobot.robotchat;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述TLV多个数据存储方式 1字节 type标签
 */
public class Tlv {
    public Tlv() {
    }

    public Tlv(byte type, byte... value) {
        this.type = type;
        this.value = value;
    }

    public byte type;
    public byte[] value;

    /**
     * Shares the value array with the original rather than copying it, because an array passed to
     * a varargs parameter is passed as the same array.
     */
    @Override
    public Object clone() {
        return new Tlv(type, value);
    }

    /**
     * The output has length value.length + 1; a null value gives only the type byte.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[value != null ? value.length + 1 : 1];
        bytes[0] = type;
        if (value != null)
            System.arraycopy(value, 0, bytes, 1, value.length);
        return bytes;
    }

    public static List<Tlv> parseAll(byte[] bytes) {
        List<Tlv> tlvs = new ArrayList<>();

        // Example: 00 03 03 01 41 gives length 3, type 3 and value {01, 41}, and i moves to 5.
        for (int i = 0; i < bytes.length; ) {
            byte[] lengthBytes = ByteUtils.subBytes(i, i + 2, bytes);
            if (lengthBytes == null)
                break;
            int length = ByteUtils.bytesToInt(lengthBytes);
            // Parsing stops at the first length below 1 or running past the end, keeping the
            // records already read.
            if (length < 1 || length > bytes.length - i - 2)
                break;
            Tlv tlv = new Tlv();
            tlv.type = bytes[i + 2];
            // A length of 1 means a type with no value, so value stays null.
            if (length > 1) {
                tlv.value = ByteUtils.subBytes(i + 3, i + 2 + length, bytes);
            }
            tlvs.add(tlv);
            i += 2 + length;
        }

        return tlvs;
    }

    public static class ByteUtils {
        public static byte[] subBytes(int low, int high, byte[] source) {
            byte[] value = null;
            // Returns null unless 0 <= low < high <= source.length; high is exclusive.
            if (low >= 0 && low < high && high <= source.length) {
                value = new byte[high - low];
                for (int i = 0, len = value.length; i < len; i++) {
                    value[i] = source[i + low];
                }
            }
            return value;
        }

        /**
         * Reads the bytes as an unsigned big-endian number: fewer than four are padded with
         * leading zeros, and more than four keep only the last four; for example, {0x01, 0x02}
         * gives 258. Returns null for null or empty input.
         */
        public static Integer bytesToInt(byte... data) {
            if (data == null || data.length <= 0)
                return null;
            byte[] bytes = new byte[4];
            if (data.length == 4) {
                bytes = data;
            }
            if (data.length > 4) {
                System.arraycopy(data, data.length - 4, bytes, 0, bytes.length);
            } else if (data.length < 4) {
                System.arraycopy(data, 0, bytes, bytes.length - data.length, data.length);
            }
            int i = 0, k = 0;
            for (int j = bytes.length - 1; j >= 0; j--, k++) {
                int value = 0;
                // Adding 256 treats each byte as unsigned.
                if (bytes[j] < 0)
                    value = bytes[j] + 256;
                else
                    value = bytes[j];
                i |= value << (8 * k);
            }
            return i;
        }
    }
}
