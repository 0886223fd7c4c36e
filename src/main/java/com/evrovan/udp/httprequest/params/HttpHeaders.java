package com.evrovan.udp.httprequest.params;

import java.util.LinkedHashMap;

/**
 * Request headers, sent with types 11 (POST) and 12 (GET with headers).
 */
public class HttpHeaders extends LinkedHashMap<String, String> {

    public void add(String name, String value) {
        put(name, value);
    }
}
