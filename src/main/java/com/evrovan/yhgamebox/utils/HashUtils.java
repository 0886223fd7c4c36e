/*
 * Computes SHA-1 and MD5 digests as lowercase hex strings. The String overloads encode the input
 * as UTF-8 and delegate to the byte overloads, which share toHexString; a checked digest failure
 * is rethrown wrapped in a RuntimeException.
 */
package com.evrovan.yhgamebox.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HashUtils {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private static String HEX_CHARS = "0123456789abcdef";

    public static String sha1Hex(String input) {
        return sha1Hex(input.getBytes(UTF8_CHARSET));
    }

    public static String sha1Hex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            digest.update(bytes);
            return toHexString(digest.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String md5Hex(String input) {
        return md5Hex(input.getBytes(UTF8_CHARSET));
    }

    public static String md5Hex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHexString(digest.digest(bytes));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Emits two characters per byte, high nibble first, so the output length is twice the input
     * length and an empty array gives "". Masking with 0x0f after >>> drops the sign-extended
     * bits, so byte -1 becomes "ff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = bytes.length; i < len; i++) {
            sb.append(HEX_CHARS.charAt((bytes[i] >>> 4) & 0x0f));
            sb.append(HEX_CHARS.charAt(bytes[i] & 0x0f));
        }
        return sb.toString().toLowerCase();
    }

}
