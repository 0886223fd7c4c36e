package com.evrovan.udp.push.util;

import android.util.Base64;

/**
 * Bytes as text and back (Base64), for data that travels in JSON or intent extras.
 */
public class ByteUtil {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
