package com.evrovan.yhgamebox.download;

import android.util.SparseArray;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.k;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.utils.FileUtils;

import java.io.File;

public class DownloadListenerPublisher extends k {

    private static final String TAG = "DMListenerPublisher";
    private static DownloadListenerPublisher INSTANCE = new DownloadListenerPublisher();
    private SparseArray<SparseArray<DownloadTaskListener>> listenersByTask;

    public static DownloadListenerPublisher getInstance() {
        return INSTANCE;
    }

    public void addListener(DownloadTaskListener listener) {
        if (listener == null || listener.getTaskId() == -1)
            return;
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(listener.getTaskId());
        if (listeners == null) {
            listeners = new SparseArray<>();
            listeners.put(listener.getListenerId(), listener);
            listenersByTask.put(listener.getTaskId(), listeners);
        } else {
            listeners.put(listener.getListenerId(), listener);
        }
    }

    public void removeListener(DownloadTaskListener listener) {
        if (listener == null || listener.getTaskId() == -1)
            return;
        removeListenerById(listener.taskId, listener.listenerId);
    }

    private void removeListenerById(final int taskId, final int listenerId) {
        if (taskId == -1)
            return;
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(taskId);
        if (listeners != null) {
            listeners.remove(listenerId);
            if (listeners.size() == 0) {
                listenersByTask.remove(taskId);
            }
        }
    }

    public void removeDeadListeners(int taskId) {
        if (taskId == -1)
            return;
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(taskId);
        if (listeners != null && listeners.size() > 0) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (!listeners.valueAt(i).isActive()) {
                    listeners.removeAt(i);
                }
            }
        }
        if (listeners != null && listeners.size() == 0) {
            listenersByTask.remove(taskId);
        }
    }

    public void clearAll() {
        listenersByTask.clear();
    }

    public DownloadListenerPublisher() {
        listenersByTask = new SparseArray<>();
    }

    public void onTaskReleased(int taskId) {

    }

    @Override
    protected void a(com.liulishuo.filedownloader.a_2 task, int downloadSize, int totalSize) {
        ViewHolderModeListener.getInstance().a(task, downloadSize, totalSize);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.k());
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DownloadTaskListener listener = listeners.valueAt(i);
                if (listener != null) {
                    listener.a(task, downloadSize, totalSize);
                }
            }
        }
        RxBus.get().post("download_item_added", TasksManager.getInstance().findTaskById(task.k()));
    }

    @Override
    protected void b(com.liulishuo.filedownloader.a_2 task, int downloadSize, int totalSize) {
        ViewHolderModeListener.getInstance().b(task, downloadSize, totalSize);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.k());
        if (listeners == null || listeners.size() <= 0)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            DownloadTaskListener listener = listeners.valueAt(i);
            if (listener != null) {
                listener.b(task, downloadSize, totalSize);
            }
        }
    }

    @Override
    protected void a(com.liulishuo.filedownloader.a_2 task, String etag, boolean isContinue, int downloadSize, int totalSize) {
        super.a(task, etag, isContinue, downloadSize, totalSize);
        ViewHolderModeListener.getInstance().a(task, etag, isContinue, downloadSize, totalSize);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.k());
        if (listeners == null || listeners.size() <= 0)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            DownloadTaskListener listener = listeners.valueAt(i);
            if (listener != null)
                listener.a(task, etag, isContinue, downloadSize, totalSize);
        }
    }

    @Override
    protected void c(com.liulishuo.filedownloader.a_2 task, int downloadSize, int totalSize) {
        ViewHolderModeListener.getInstance().c(task, downloadSize, totalSize);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.k());
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DownloadTaskListener listener = listeners.valueAt(i);
                if (listener != null)
                    listener.c(task, downloadSize, totalSize);
            }
        }
        removeDeadListeners(task.k());
    }

    @Override
    protected void d(com.liulishuo.filedownloader.a_2 task) {
        ViewHolderModeListener.getInstance().d(task);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.k());
        if (listeners == null || listeners.size() <= 0)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            DownloadTaskListener listener = listeners.valueAt(i);
            if (listener != null) {
                listener.d(task);
            }
        }
    }

    @Override
    protected void c(com.liulishuo.filedownloader.a_2 task) {
        ViewHolderModeListener.getInstance().c(task);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.k());
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DownloadTaskListener listener = listeners.valueAt(i);
                if (listener != null) {
                    listener.c(task);
                }
            }
        }
        TasksManager.getInstance().removeTask(task.k());
        TasksManager.getInstance().updateDownloadedBytes(task.k(), System.currentTimeMillis());
        removeDeadListeners(task.k());
        try {
            File apk = new File(task.s());
            FileUtils.installApk(GameBoxApp.getInstance(), apk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
        ViewHolderModeListener.getInstance().a(task, e);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.k());
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DownloadTaskListener listener = listeners.valueAt(i);
                if (listener != null) {
                    listener.a(task, e);
                }
            }
        }
        removeDeadListeners(task.k());
        if (e != null && e instanceof FileDownloadOutOfSpaceException) {
            Toast.makeText(GameBoxApp.getInstance(), "文件过大，导致存储空间不足，请清理后重试", Toast.LENGTH_SHORT).show();
        }
        RxBus.get().post("download_item_err", new Object());
        TasksManager.getInstance().removeTask(task.k());
    }
}
