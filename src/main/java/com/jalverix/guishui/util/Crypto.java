/*
 * Hashes the UTF-8 bytes of the text with the named MessageDigest algorithm and writes each digest
 * byte as two lower-case hex digits, giving 32, 40 or 64 characters for MD5, SHA-1 and SHA-256.
 */
package com.jalverix.guishui.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digests shared by the app and its servers, as lower-case hex: MD5 codes a password,
 * SHA-1 signs a request, SHA-256 codes a verification code.
 */
public class Crypto {

    public static String md5Hex(String text) {
        return digest("MD5", text);
    }

    public static String sha1Hex(String text) {
        return digest("SHA-1", text);
    }

    public static String sha256Hex(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte as its unsigned value padded to two digits, e.g. byte -1
                // gives ff and byte 10 gives 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
