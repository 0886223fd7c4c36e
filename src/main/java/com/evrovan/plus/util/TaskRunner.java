package com.evrovan.plus.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the SDK's work in order on one background thread. A task that throws is logged and the
 * thread goes on.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";
    private static Handler handler;

    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("SogouPlusTask");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void execute(Task task) {
        getHandler().post(task);
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * Subclasses override perform() or execute().
     */
    public static class Task implements Runnable {
        @Override
        public final void run() {
            try {
                execute();
            } catch (Exception e) {
                Logger2.error(TAG, android.util.Log.getStackTraceString(e));
            }
        }

        public void execute() {
            perform();
        }

        public void perform() {
        }
    }
}
