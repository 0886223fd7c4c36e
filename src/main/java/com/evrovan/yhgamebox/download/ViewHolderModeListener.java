package com.evrovan.yhgamebox.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * Singleton listener. Each callback first runs the superclass handler, then updates the view
 * holder attached to the task.
 */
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
     * downloadId is neither -1 nor the task's k() value. This keeps a stale task from updating a
     * recycled row.
     */
    public static DownloadViewHolder getViewHolder(BaseDownloadTask task) {
        DownloadViewHolder viewHolder = (DownloadViewHolder) task.G();
        if (viewHolder != null && (viewHolder.downloadId != -1
                && viewHolder.downloadId != task.k())) {
            return null;
        }
        return viewHolder;
    }

    @Override
    protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.a(task, soFarBytes, totalBytes);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            // Progress callbacks pass codes 1, 2 and 3 to updateProgress, together with the task's
            // current state.
            viewHolder.updateProgress(1, soFarBytes, totalBytes, task.A());
        }
    }

    @Override
    protected void a(BaseDownloadTask task) {
        super.a(task);
    }

    @Override
    protected void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.a(task, etag, isContinue, soFarBytes, totalBytes);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            viewHolder.updateProgress(2, soFarBytes, totalBytes, task.A());
        }
    }

    @Override
    protected void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.b(task, soFarBytes, totalBytes);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            viewHolder.updateProgress(3, soFarBytes, totalBytes, task.A());
        }
    }

    @Override
    protected void a(BaseDownloadTask task, Throwable e) {
        super.a(task, e);

        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            // The error path sets the holder to state -1 using counters read from the task, not
            // callback arguments.
            viewHolder.updateState(-1, task.w(), task.z());
        }
    }

    @Override
    protected void c(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.c(task, soFarBytes, totalBytes);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            viewHolder.updateState(-2, soFarBytes, totalBytes);
        }
    }

    @Override
    protected void c(BaseDownloadTask task) {
        super.c(task);
        DownloadViewHolder viewHolder = getViewHolder(task);
        if (viewHolder != null) {
            viewHolder.showInstalled();
        }
    }
}
