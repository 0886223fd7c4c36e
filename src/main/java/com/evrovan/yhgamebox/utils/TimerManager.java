package com.evrovan.yhgamebox.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs delayed and repeating jobs on one background thread (they may block, e.g. a synchronous
 * pingback). Each job gets an id that cancel() takes; times are in milliseconds.
 */
public class TimerManager {
    private static final TimerManager INSTANCE = new TimerManager();

    private final ScheduledExecutorService executor;
    private final Map<String, ScheduledFuture<?>> jobs = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong();

    private TimerManager() {
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TimerManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static TimerManager getInstance() {
        return INSTANCE;
    }

    public String schedule(final Runnable task, long delayMs) {
        final String id = String.valueOf(nextId.incrementAndGet());
        synchronized (jobs) {
            jobs.put(id, executor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (jobs) {
                        jobs.remove(id);
                    }
                    task.run();
                }
            }, delayMs, TimeUnit.MILLISECONDS));
        }
        return id;
    }

    public String scheduleRepeating(final Runnable task, long delayMs, long periodMs) {
        String id = String.valueOf(nextId.incrementAndGet());
        jobs.put(id, executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delayMs, periodMs, TimeUnit.MILLISECONDS));
        return id;
    }

    public void cancel(String id) {
        if (id == null) {
            return;
        }
        ScheduledFuture<?> job = jobs.remove(id);
        if (job != null) {
            job.cancel(false);
        }
    }
}
