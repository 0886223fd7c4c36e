package com.evrovan.passportsdk.http;

import com.evrovan.passportsdk.util.Logger;

/**
 * Logs the HTTP status and the passport "status" of each request's answer.
 */
public class RequestLogger {
    private static final String TAG = "PassportRequest";

    public void logStatusCode(String statusCode) {
        Logger.d(TAG, "[response] http status=" + statusCode);
    }

    public void logResponseStatus(String status) {
        Logger.d(TAG, "[response] passport status=" + status);
    }
}
