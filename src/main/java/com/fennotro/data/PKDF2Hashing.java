/*
 * Turns a text into a fixed-length hex digest with PBKDF2-HMAC-SHA1 and returns an empty string on
 * any failure.
 */
package com.fennotro.data;

import com.fennotro.BuildConfig;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The request hash: PBKDF2 over the plain JSON of a request, salted with the API key, in hex.
 */
public class PKDF2Hashing {
    private static final int ITERATIONS = 1000;
    /**
     * 256 bits is 32 bytes, so a successful result is 64 hex characters.
     */
    private static final int KEY_LENGTH = 256;

    public static String generateHash(String text) {
        try {
            PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), BuildConfig.API_KEY.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_LENGTH);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps the leading zero, so a byte 0x0a becomes 0a and every byte takes two
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
