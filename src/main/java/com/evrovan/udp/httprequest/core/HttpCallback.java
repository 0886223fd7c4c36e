package com.evrovan.udp.httprequest.core;

/**
 * Receives the HTTP status and body of a request, or a negative code with a message when it
 * failed (see HttpRequest).
 */
public interface HttpCallback {
    void onResult(int statusCode, String content);
}
