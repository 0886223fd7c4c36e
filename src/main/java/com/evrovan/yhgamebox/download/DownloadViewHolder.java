/*
 * Shows one game's download state in a RecyclerView row. bindTask finds or creates the task for a
 * download URL and registers this holder with TasksManager. It then picks a display in this order:
 * app installed, download manager not running, active download, missing files, installed status,
 * progress, other states. updateProgress, updateState and showInstalled set the progress bar and
 * labels. All of them skip the bar when downloadId is -1. The view fields are not set by the
 * constructor and must be assigned before binding. progressBar and statusText are used without
 * null checks, while the other text views are optional.
 */
package com.evrovan.yhgamebox.download;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "CustomViewHolder";


     public ProgressBar progressBar;
     public TextView statusText;
     public TextView hintText;
     public TextView sizeText;
     public TextView speedText;
     /**
      * -1 means there is no task to show progress for: either a reset holder or an app that is
      * already installed.
      */
     public int downloadId;
     public String gameName;
     public String iconPath;
     public String category;
     public String packageName;
     public String versionName;


    public DownloadViewHolder(final View itemView) {
        super(itemView);
    }

    /**
     * state is treated as a speed and passed to formatSpeed. The percentage uses float division,
     * so for 5 MB of 20 MB it is 0.25, giving progress 25. A zero total does not throw: 0/0 gives
     * NaN, which casts to 0.
     */
    public void updateProgress(final int status, final long sofar, final long total, int state) {
        if (downloadId == -1)
            return;
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        final float percent = sofar
                / (float) total;
        progressBar.setMax(100);
        progressBar.setProgress((int) (percent * 100));

        switch (status) {
            case 1: // pending
                statusText.setText("等待中");
                break;
            case 6: // started
                statusText.setText("已开始");
                break;
            case 2: // connected
                statusText.setText("已连接");
                break;
            // Only the progress state refreshes the size and speed labels.
            case 3: // progress
                statusText.setText("暂停");
                if (sizeText != null) {
                    // The ".0" pattern needs no integer digit. 5,242,880 bytes shows as "5.0",
                    // while half a megabyte shows as ".5".
                    DecimalFormat format = new DecimalFormat(".0");
                    sizeText.setText(format.format((double) sofar / 1024 / 1024) + "M/" + format.format((double) total / 1024 / 1024) + "M");
                }
                if (speedText != null) {
                    // A speed of zero or less shows a string resource and leaves the speed view's
                    // visibility unchanged.
                    if (state > 0){
                        speedText.setVisibility(View.VISIBLE);
                        speedText.setText(formatSpeed(state));
                    } else {
                        speedText.setText(GameBoxApp.getInstance().getResources().getString(R.string.download_invalid_speed));
                    }
                }
                break;
            default:
                statusText.setText("暂停");
                break;
        }
    }


    /**
     * The bar is filled and then hidden. The hint text is set even when downloadId is -1.
     */
    public void showInstalled() {
        if (downloadId != -1) {
            progressBar.setMax(1);
            progressBar.setProgress(1);
            progressBar.setVisibility(View.GONE);
            statusText.setText("安装");
        }
        if (hintText != null){
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("刚刚");
        }
    }


    public void updateState(final int status, final long sofar, final long total) {
        if (downloadId == -1) return;

        progressBar.setVisibility(View.VISIBLE);
        final float percent;
        // Both sizes must be positive. Otherwise the bar is set to max 1 and progress 0, so it
        // appears empty instead of dividing by zero.
        if (sofar > 0 && total > 0 ) {
            percent = sofar
                    / (float) total;
            progressBar.setMax(100);
            progressBar.setProgress((int) (percent * 100));
        } else {
            progressBar.setMax(1);
            progressBar.setProgress(0);
        }
        // Status -1 offers retry with a failure note. Status -2 offers continue and shows sizes.
        // Any other status falls back to the plain download label.
        switch (status) {
            case -1: // error
                statusText.setText("重试");
                if (speedText != null) {
                    speedText.setVisibility(View.VISIBLE);
                    speedText.setText("下载失败");
                }
                break;
            case -2: // paused
                statusText.setText("继续");
                if (sizeText != null) {
                    DecimalFormat format = new DecimalFormat(".0");
                    sizeText.setText(format.format((double) sofar / 1024 / 1024) + "M/" + format.format((double) total / 1024 / 1024) + "M");
                }
                if (speedText != null) {
                    speedText.setVisibility(View.VISIBLE);
                    speedText.setText("已暂停");
                }
                break;
            default:
                statusText.setText("下载");
                break;
        }
    }

    /**
     * Tasks are looked up by url. path is stored as the holder's iconPath. gameBox and gameBoxName
     * are used only when a new task is created.
     */
    public void bindTask(final String gameName, final String vername, final String packageName, final String path, final String url,
                         final String gameBox, String gameBoxName, String category) {
        // With an empty package name or URL, the holder is reset to downloadId -1 and the bar is
        // hidden, so later updates do nothing.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) {
            Toast.makeText(GameBoxApp.getInstance(), "非法参数:游戏包名称或者下载地址为空", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            resetTask();
            return;
        }

        TaskModel taskModel = TasksManager.getInstance().findTaskByPath(url);
        if (taskModel == null) {
            taskModel = TasksManager.getInstance().createTask(gameName, url, packageName, vername, gameBox, gameBoxName, path);
        }
        setTaskInfo(taskModel.getId(), gameName, vername, packageName, path, category);

        // Tagging statusText with this holder lets code that only has the view get back to the
        // holder.
        statusText.setTag(this);
        statusText.setEnabled(true);
        // Registration happens before the installed check. An installed app is still bound under
        // its task id, but downloadId becomes -1, so progress updates are ignored.
        TasksManager.getInstance().bindViewHolder(downloadId, this);
        if (FileUtils.isAppInstalled(GameBoxApp.getInstance(), packageName)) {
            statusText.setText("打开");
            progressBar.setVisibility(View.GONE);
            downloadId = -1;
        } else if (TasksManager.getInstance().isRunning()) {
            // The value from getGameName is used as the task's file path here and when building
            // the File objects below.
            final int status = TasksManager.getInstance().queryStatus((int) taskModel.getId(), taskModel.getGameName());
            // pending, started, connected
            if (status == 1
                    || status == 6
                    || status == 2) {
                updateProgress(status, TasksManager.getInstance().getDownloadedBytes((int) taskModel.getId()),
                        TasksManager.getInstance().getTotalBytes((int) taskModel.getId()), TasksManager.getInstance().getTaskSpeed((int) taskModel.getId()));
            } else {
                File apk = new File(taskModel.getGameName());
                File temp = new File(com.liulishuo.filedownloader.util.FileDownloadUtils.getTempPath(taskModel.getGameName()));
                // With neither the finished file nor its temp file on disk, the row shows the
                // status with zero sizes, which leaves an empty bar.
                if (!apk.exists() && !temp.exists()) {
                    updateState(status, 0, 0);
                } else if (TasksManager.getInstance().isInstalledStatus(status)) {
                    showInstalled();
                } else if (status == 3) { // progress
                    updateProgress(status, (int) TasksManager.getInstance().getDownloadedBytes((int) taskModel.getId()),
                            TasksManager.getInstance().getTotalBytes((int) taskModel.getId()), TasksManager.getInstance().getTaskSpeed((int) taskModel.getId()));
                } else {
                    updateState(status, TasksManager.getInstance().getDownloadedBytes((int) taskModel.getId()),
                            TasksManager.getInstance().getTotalBytes((int) taskModel.getId()));
                }
            }
        } else {
            // If TasksManager is not running, only a loading label is shown, and the bar keeps
            // whatever state it had.
            statusText.setText("加载中");
        }
    }

    public void resetTask() {
        setTaskInfo(-1, null, null, null, null, null);
    }


    private void setTaskInfo(long downloadId, String gameName, String versionName, String packageName, String iconPath, String category) {
        this.gameName = gameName;
        // The long id is narrowed to int here.
        this.downloadId = (int) downloadId;
        this.iconPath = iconPath;
        this.packageName = packageName;
        this.versionName = versionName;
        this.category = category;
    }

    /**
     * Speeds above 1024 are divided by 1024 and shown with an M/s suffix, so 2048 gives "2.0M/s".
     * Exactly 1024 stays "1024KB/s". Zero or below gives "--".
     */
    private String formatSpeed(int speed) {
        if (speed > 0) {
            DecimalFormat format = new DecimalFormat(".0");
            if (speed > 1024) {
                return format.format(speed / 1024f) + "M/s";
            }
            return speed + "KB/s";
        }
        return "--";
    }

}
