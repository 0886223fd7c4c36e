/*
 * Hashes strings or byte arrays with SHA-1 or MD5 and returns the digest as lowercase hex. The
 * String overloads encode as UTF-8 first, and any exception from the digest call is rethrown
 * wrapped in a RuntimeException.
 */
package com.evrovan.pay.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class DigestUtils {
    private static String hexDigits="0123456789abcdef";
    
    private static final Charset utf8 = Charset.forName("UTF-8");
    
    public static String sha1(String str) {
        return sha1(str.getBytes(utf8));
    }

    public static String sha1(byte[] source) {
        try {
            MessageDigest n = MessageDigest.getInstance("SHA-1");
            n.reset();
            n.update(source);

            return toHex(n.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static String md5(String str) {
        return md5(str.getBytes(utf8));
    }
    
    public static String md5(byte[] source) {
        try {
            MessageDigest n = MessageDigest.getInstance("MD5");

            return toHex(n.digest(source));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Each byte becomes two hex characters, high nibble first. For byte 0xA5 (-91), the >>> shift
     * sign-extends to 0x0FFFFFFA, and & 0xf keeps 0xA, giving "a"; the low nibble gives "5", so
     * the output is "a5".
     */
    public static String toHex(byte[] source) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length; ++i) {
            sb.append(hexDigits.charAt(source[i] >>> 4 & 0xf));
            sb.append(hexDigits.charAt(source[i] & 0xf));
        }

        return sb.toString().toLowerCase();
    }
}
