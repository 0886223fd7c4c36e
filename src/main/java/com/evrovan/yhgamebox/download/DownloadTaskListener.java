/*
 * Serves as the base listener registered with DownloadListenerPublisher. Every callback is a no-op
 * for subclasses to override. Each instance is tied to one task id and gets its own listener id
 * from a static counter. Its active flag decides whether the publisher keeps it after a paused,
 * completed or error callback.
 */
package com.evrovan.yhgamebox.download;

import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTaskListener extends FileDownloadListener {

    private static final String TAG = "DMListener";
    /**
     * A task id of -1 makes the publisher refuse to register or remove this listener.
     */
    protected final int taskId;
    protected final int listenerId;
    /**
     * Starts true. Setting it false does not unregister the listener at once. The publisher
     * removes it at the next prune for its task.
     */
    protected boolean active;
    /**
     * incrementAndGet makes the first id 1. Being atomic, it gives distinct ids even when
     * listeners are constructed on different threads.
     */
    private static AtomicInteger nextListenerId = new AtomicInteger(0);

    public DownloadTaskListener(int taskId) {
        this.taskId = taskId;
        this.listenerId = nextListenerId.incrementAndGet();
        this.active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public int getListenerId() {
        return listenerId;
    }

    public int getTaskId() {
        return taskId;
    }

    @Override
    protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int downloadSize, int totalSize) {
    }

    @Override
    protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int downloadSize, int totalSize) {

    }

    @Override
    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int downloadSize, int totalSize) {
    }

    @Override
    protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

    }

    @Override
    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
    }

    @Override
    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
    }

    @Override
    public String toString() {
        return "[id = " + listenerId + "," +
                "taskId = " + taskId + "]";
    }


}
