package com.evrovan.plus.report;

import android.content.Context;
import android.util.Log;

import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.EventWrapper;
import com.evrovan.plus.util.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Records exceptions (event type 4, with every thread's stack) and sends what is queued.
 */
public class SessionFlusher {
    private static SessionFlusher instance;
    private final Context context;

    private SessionFlusher(Context context) {
        this.context = context;
    }

    public static synchronized SessionFlusher getInstance(Context context) {
        if (instance == null) {
            instance = new SessionFlusher(context.getApplicationContext());
        }
        return instance;
    }

    public void tryFlush(long now) {
        DeviceIdProvider.getInstance(this.context).sendEvents();
    }

    public void reportException(Thread thread, Throwable ex, Map<Thread, StackTraceElement[]> traces, long now) {
        if (!SogouPlus.willCollectException()) {
            return;
        }
        Map<String, String> threads = new HashMap<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : traces.entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement element : e.getValue()) {
                sb.append("\tat ").append(element).append('\n');
            }
            threads.put(e.getKey().getName(), sb.toString());
        }
        Map<String, Object> data = new HashMap<>();
        data.put("thread", thread.getName());
        data.put("exception", Log.getStackTraceString(ex));
        data.put("threads", threads);
        DeviceIdProvider.getInstance(this.context).addEvent(
                new EventWrapper(4, now, DeviceHelper.getInfo(this.context).getAppVer(), data));
    }
}
