package com.evrovan.yhgamebox.download;

import com.liulishuo.filedownloader.k;

import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTaskListener extends k {

    private static final String TAG = "DMListener";
    protected final int taskId;
    protected final int listenerId;
    protected boolean active;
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
    protected void a(com.liulishuo.filedownloader.a_2 task, int downloadSize, int totalSize) {
    }

    @Override
    protected void a(com.liulishuo.filedownloader.a_2 task, String etag, boolean isContinue, int downloadSize, int totalSize) {

    }

    @Override
    protected void b(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void c(com.liulishuo.filedownloader.a_2 task, int downloadSize, int totalSize) {
    }

    @Override
    protected void d(com.liulishuo.filedownloader.a_2 task) {

    }

    @Override
    protected void c(com.liulishuo.filedownloader.a_2 task) {
    }

    @Override
    protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
    }

    @Override
    public String toString() {
        return "[id = " + listenerId + "," +
                "taskId = " + taskId + "]";
    }


}
