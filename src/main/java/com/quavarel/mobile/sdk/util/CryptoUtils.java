/*
 * Converts text for cloud exchange in two ways: plain UTF-8 Base64 via encode and decode, and
 * AES/CBC via encrypt and decrypt, whose Base64 output carries the random IV in its first 16
 * bytes. Every Base64 call here uses the NO_WRAP flavour, with no line breaks.
 */
package com.quavarel.mobile.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与云端交换数据时使用的编码与加密。
 * <p>encode/decode：UTF-8 文本的 Base64 编码（日志、分享消息的 json_data）。
 * encrypt/decrypt：AES/CBC 加密后 Base64，密文前 16 字节为随机 IV（控制命令的 json_data、场景脚本）。</p>
 */
public final class CryptoUtils {

    private static final byte[] KEY = "cy-smarthome-sdk".getBytes(StandardCharsets.UTF_8);

    private CryptoUtils() {
    }

    /**
     * Null stays null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Text that is not Base64 is returned as it is.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Any string that parses as Base64 is decoded, even if it was never produced by
            // encode.
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh IV on each call means the same text encrypts differently each time, and
            // decrypt needs that prefix to undo it.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            // The output is Base64 of the IV followed by the ciphertext; a 5-byte text pads to 16
            // bytes, giving 32 bytes and 44 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalArgumentException when the text was not made by encrypt.
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Input under 16 bytes, or with bad padding, fails here or in doFinal and surfaces as
            // the IllegalArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an encrypted text", e);
        }
    }
}
