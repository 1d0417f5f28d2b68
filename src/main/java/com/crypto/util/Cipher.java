package com.crypto.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password the smart-home account is registered and signed in with, made from the user's
 * account and stored password (SHA-256 in hex), so the same user always gets the same one.
 */
public class Cipher {
    public static String encrypt(String account, String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((account + ":" + password).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
