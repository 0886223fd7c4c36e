package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.EventWrapper;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reporter: queues events and posts them as one JSON array to /api/v1/events on the analytics
 * server, with the device's udId and token in the query. Events that could not be sent stay queued
 * for the next send.
 */
public class DeviceIdProvider extends BaseReportManager {
    private static final String logTag = DeviceIdProvider.class.getCanonicalName();
    private static DeviceIdProvider instance;

    private final List<EventWrapper> events = new ArrayList<>();

    private DeviceIdProvider(Context context) {
        super(context);
    }

    public static synchronized DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdProvider(context.getApplicationContext());
        }
        return instance;
    }

    public void addEvent(EventWrapper event) {
        synchronized (this.events) {
            this.events.add(event);
        }
    }

    public void onResume(long timeStamp) {
        sendEvents();
    }

    public synchronized void sendEvents() {
        List<EventWrapper> batch;
        synchronized (this.events) {
            if (this.events.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(this.events);
            this.events.clear();
        }
        Map<String, String> query = new HashMap<>();
        query.put("appId", SogouPlus.getAppId());
        byte[] data = JsonUtil.toJson(batch).getBytes(Charset.forName("UTF-8"));
        Response r = sendWithRetry("/api/v1/events", query, data, "application/json");
        if (r.getStatus() != 4) {
            Logger2.error(logTag, batch.size() + " events not sent, kept for the next send");
            synchronized (this.events) {
                this.events.addAll(0, batch);
            }
        }
    }

    /**
     * contentType is always JSON here, which is what HttpRequester sends.
     */
    @Override
    protected Response post(String path, Map<String, String> query, byte[] data, String contentType) {
        Map<String, String> q = new HashMap<>(query);
        q.put("udId", udId);
        q.put("token", token);
        return (Response) this.requester.request(serverUrl + path, q, data,
                new TypeToken<Response<Object>>() {
                }.getType(), this.secure);
    }
}
