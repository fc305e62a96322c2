/*
 * Hashes a string into the hex form of its MD5 digest.
 */
package com.calmelia.iotsdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /**
     * @return the MD5 of the UTF-8 bytes as 32 lower-case hex digits
     */
    public static String getMD5(String content) {
        try {
            // A null content throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps each byte in 0..255, so a byte of -1 prints as ff in two digits.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this branch is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
