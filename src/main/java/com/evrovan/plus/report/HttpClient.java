package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.model.Response;
import com.evrovan.plus.net.HttpRequester;

import java.util.Map;

/**
 * The app's HTTP calls through the SDK (reply: status code and body text) and its udId request.
 */
public class HttpClient {
    private static HttpClient instance;
    private final Context context;
    private final HttpRequester requester;

    private HttpClient(Context context) {
        this.context = context;
        this.requester = new HttpRequester(context);
    }

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient(context.getApplicationContext());
        }
        return instance;
    }

    public Response get(String url, Map<String, String> header) {
        return this.requester.exchange(url, header, null, null);
    }

    public Response post(String url, Map<String, String> header, byte[] content) {
        return this.requester.exchange(url, header, content, null);
    }

    public String requestUdId() {
        return DeviceIdProvider.getInstance(this.context).fetchUdId();
    }
}
