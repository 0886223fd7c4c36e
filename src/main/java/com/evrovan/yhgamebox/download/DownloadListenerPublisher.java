/*
 * Relays every download callback to several kinds of receiver, in a fixed order. Each callback
 * goes first to the ViewHolderModeListener singleton, then to each DownloadTaskListener registered
 * for the task's id. After a paused, completed or error callback, listeners marked inactive are
 * pruned. On completion the task is removed from TasksManager and the downloaded file is handed to
 * the APK installer. On error the task is also removed and an RxBus event is posted.
 */
package com.evrovan.yhgamebox.download;

import android.util.SparseArray;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.utils.FileUtils;

import java.io.File;

public class DownloadListenerPublisher extends FileDownloadListener {

    private static final String TAG = "DMListenerPublisher";
    /**
     * getInstance always returns this object, which is built when the class loads. Because the
     * constructor is public, other code can still create separate publishers, each with its own
     * listener map.
     */
    private static DownloadListenerPublisher INSTANCE = new DownloadListenerPublisher();
    /**
     * Outer key is the task id and inner key is the listener id. A task can therefore have many
     * listeners, and adding a listener with an existing listener id replaces the old one. An inner
     * map is dropped once it empties, so callbacks see null rather than an empty array.
     */
    private SparseArray<SparseArray<DownloadTaskListener>> listenersByTask;

    public static DownloadListenerPublisher getInstance() {
        return INSTANCE;
    }

    /**
     * Listeners that are null or carry task id -1 are silently ignored. The inner map for a task
     * is created on its first listener.
     */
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
        // Reads the listener's ids straight from its protected fields, which works because both
        // classes share a package.
        removeListenerById(listener.taskId, listener.listenerId);
    }

    private void removeListenerById(final int taskId, final int listenerId) {
        if (taskId == -1)
            return;
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(taskId);
        if (listeners != null) {
            listeners.remove(listenerId);
            // Removing the emptied inner map keeps the outer map from holding stale task entries.
            if (listeners.size() == 0) {
                listenersByTask.remove(taskId);
            }
        }
    }

    /**
     * Removes every listener whose isActive() is false. The loop runs from the end so that
     * removeAt(i) only shifts entries already visited. For example, with [active, inactive,
     * inactive]: i=2 removes the last entry, i=1 removes the middle one, and i=0 keeps the first.
     * A forward loop would skip the entry that slides into a removed slot.
     */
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
        // This runs even when the loop was skipped. It drops the task's entry once all its
        // listeners are gone.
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
    protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int downloadSize, int totalSize) {
        ViewHolderModeListener.getInstance().pending(task, downloadSize, totalSize);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.getId());
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DownloadTaskListener listener = listeners.valueAt(i);
                if (listener != null) {
                    listener.pending(task, downloadSize, totalSize);
                }
            }
        }
        RxBus.get().post("download_item_added", TasksManager.getInstance().findTaskById(task.getId()));
    }

    @Override
    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int downloadSize, int totalSize) {
        ViewHolderModeListener.getInstance().progress(task, downloadSize, totalSize);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.getId());
        // With no listeners for this task, the method stops after notifying
        // ViewHolderModeListener.
        if (listeners == null || listeners.size() <= 0)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            DownloadTaskListener listener = listeners.valueAt(i);
            if (listener != null) {
                listener.progress(task, downloadSize, totalSize);
            }
        }
    }

    @Override
    protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int downloadSize, int totalSize) {
        // Calls the base implementation before relaying, unlike the other callbacks here.
        super.connected(task, etag, isContinue, downloadSize, totalSize);
        ViewHolderModeListener.getInstance().connected(task, etag, isContinue, downloadSize, totalSize);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.getId());
        if (listeners == null || listeners.size() <= 0)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            DownloadTaskListener listener = listeners.valueAt(i);
            if (listener != null)
                listener.connected(task, etag, isContinue, downloadSize, totalSize);
        }
    }

    @Override
    protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int downloadSize, int totalSize) {
        ViewHolderModeListener.getInstance().paused(task, downloadSize, totalSize);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.getId());
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DownloadTaskListener listener = listeners.valueAt(i);
                if (listener != null)
                    listener.paused(task, downloadSize, totalSize);
            }
        }
        // Pruning happens after notification. A listener set inactive still receives this pause,
        // then is removed.
        removeDeadListeners(task.getId());
    }

    @Override
    protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
        ViewHolderModeListener.getInstance().warn(task);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.getId());
        if (listeners == null || listeners.size() <= 0)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            DownloadTaskListener listener = listeners.valueAt(i);
            if (listener != null) {
                listener.warn(task);
            }
        }
    }

    @Override
    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
        ViewHolderModeListener.getInstance().completed(task);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.getId());
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DownloadTaskListener listener = listeners.valueAt(i);
                if (listener != null) {
                    listener.completed(task);
                }
            }
        }
        // Completion follows a set order: notify the UI and listeners, drop the task from
        // TasksManager, call updateDownloadedBytes with the current time in milliseconds, prune
        // listeners, and finally start installing the file.
        TasksManager.getInstance().removeTask(task.getId());
        TasksManager.getInstance().updateDownloadedBytes(task.getId(), System.currentTimeMillis());
        removeDeadListeners(task.getId());
        // Any exception from building the File or from installApk is caught and printed, so a
        // failed install does not escape the download callback.
        try {
            File apk = new File(task.getTargetFilePath());
            FileUtils.installApk(GameBoxApp.getInstance(), apk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
        ViewHolderModeListener.getInstance().error(task, e);
        SparseArray<DownloadTaskListener> listeners = listenersByTask.get(task.getId());
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                DownloadTaskListener listener = listeners.valueAt(i);
                if (listener != null) {
                    listener.error(task, e);
                }
            }
        }
        removeDeadListeners(task.getId());
        // Only an out-of-space failure gets a toast, a short message saying storage is
        // insufficient. All other errors are reported only through the listeners and the event
        // below.
        if (e != null && e instanceof FileDownloadOutOfSpaceException) {
            Toast.makeText(GameBoxApp.getInstance(), "文件过大，导致存储空间不足，请清理后重试", Toast.LENGTH_SHORT).show();
        }
        // The event carries a bare Object, so subscribers can only learn that some download
        // failed, not which one.
        RxBus.get().post("download_item_err", new Object());
        // The task is removed from TasksManager last, after listeners and subscribers have been
        // told.
        TasksManager.getInstance().removeTask(task.getId());
    }
}
