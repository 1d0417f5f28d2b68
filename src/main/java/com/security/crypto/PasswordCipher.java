/*
 * Encrypts and decrypts strings with AES in CBC mode and returns Base64 text without line breaks.
 * Both directions build the key and IV the same way from the key string, so decrypt only works
 * with the exact key string that encrypt used.
 */
package com.security.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the user's password on the phone: AES with a key made from the account name.
 */
public class PasswordCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String key, String plain) {
        if (plain == null) return null;
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Encryption failures come out as an unchecked IllegalStateException, while decrypt
            // swallows its failures.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when the text was not made by encrypt with this key.
     */
    public static String decrypt(String key, String encrypted) {
        if (encrypted == null) return null;
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // A null key is hashed as the empty string, so null and "" give the same cipher.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(UTF8));
        byte[] k = new byte[16], iv = new byte[16];
        // The 32-byte SHA-256 digest is split in half: bytes 0-15 become the AES-128 key and bytes
        // 16-31 the IV.
        System.arraycopy(hash, 0, k, 0, 16);
        System.arraycopy(hash, 16, iv, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
