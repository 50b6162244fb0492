/*
 * Hashes the UTF-8 bytes of a text with MD5 and prints each byte as two hex digits. Any failure is
 * rethrown unchecked.
 */
package com.lorrolor.nttools;

import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lowercase hex digits.
 */
public class MD5Util {

    public static String encode(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // The mask makes the byte unsigned and %02x pads it. For example, -1 becomes "ff"
                // and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
