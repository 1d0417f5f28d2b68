package com.velleza.smartrobot.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text for a QR code: its UTF-8 bytes, mixed with the key's bytes when a key is given, in
 * Base64.
 */
public class CryptoUtils {
    public static String encode(String text, String key) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] data = text.getBytes(utf8);
        if (key != null && key.length() > 0) {
            byte[] k = key.getBytes(utf8);
            for (int i = 0; i < data.length; i++) data[i] ^= k[i % k.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
