/*
 * Singleton download listener that passes FileDownloader callbacks to the row set as the task's
 * tag, after the DownloadTaskListener base handles each callback. Pending, connected and progress
 * push progress states 1, 2 and 3 with the current speed. Error and paused push states -1 and -2
 * through updateState, completed shows the installed state, and started only calls the base.
 */
package com.evrovan.yhgamebox.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

public class ViewHolderModeListener extends DownloadTaskListener {

    private static final String TAG = "ViewHolderModeListener";

    private static ViewHolderModeListener INSTANCE = new ViewHolderModeListener();

    private ViewHolderModeListener() {
        super(-1);
    }

    public static ViewHolderModeListener getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the holder has been rebound to another download, that is, when its
     * downloadId is neither -1 nor the task's getId() value. This keeps a stale task from updating a
     * recycled row.
     */
    public static DownloadViewHolder getViewHolder(BaseDownloadTask task) {
        DownloadViewHolder viewHolder = (DownloadViewHolder) task.getTag();
        // A task with no tag also yields null, so every callback checks the result before touching
        // a row.
        if (viewHolder != null && (viewHolder.downloadId != -1
                && viewHolder.downloadId != task.getId())) {
            return null;
        }
        return viewHolder;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.pending(task, soFarBytes, totalBytes);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            viewHolder.updateProgress(1, soFarBytes, totalBytes, task.getSpeed());
        }
    }

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            viewHolder.updateProgress(2, soFarBytes, totalBytes, task.getSpeed());
        }
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            viewHolder.updateProgress(3, soFarBytes, totalBytes, task.getSpeed());
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);

        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            // Uses the task's long byte counters, because this callback receives no byte-count
            // arguments.
            viewHolder.updateState(-1, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
        }
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            viewHolder.updateState(-2, soFarBytes, totalBytes);
        }
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            // No byte counts are passed, and the row switches directly to its installed state.
            viewHolder.showInstalled();
        }
    }
}
