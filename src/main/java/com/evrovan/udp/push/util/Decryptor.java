package com.evrovan.udp.push.util;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The "sig" of a request: the lower-case hex MD5 of its fields as "name=value" in name order,
 * each followed by "&amp;", then the app key.
 */
public class Decryptor {

    public static String decrypt(JSONObject json, String key) {
        List<String> names = new ArrayList<String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(name).append('=').append(json.opt(name)).append('&');
        }
        text.append(key == null ? "" : key);
        try {
            StringBuilder sig = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                sig.append(String.format("%02x", b & 0xff));
            }
            return sig.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
