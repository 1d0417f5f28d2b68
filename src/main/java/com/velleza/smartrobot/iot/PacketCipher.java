/*
 * Turns a packet key of any length into an AES key by hashing it, and runs one payload at a time
 * through a fresh cipher in either direction.
 */
package com.velleza.smartrobot.iot;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The packets' cipher: AES keyed by the MD5 digest of the packet key.
 */
public class PacketCipher {

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * Null when data was not encrypted with key.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            return crypt(Cipher.DECRYPT_MODE, data, key);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // MD5's 16 bytes make this AES-128 whatever the length of key.
            cipher.init(mode, new SecretKeySpec(digest(key), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
