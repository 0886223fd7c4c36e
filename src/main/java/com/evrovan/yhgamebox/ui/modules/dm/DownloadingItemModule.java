/*
 * Renders one download still in progress and handles taps on its row, its status button and its
 * delete button. bindDownloading fills the static parts of the row, then passes the task's fields
 * and the source string to DownloadViewHolder.bindTask. The status, speed, progress and size views
 * that bindTask can use are filled in the holder's constructor. A status tap is checked for
 * network and package name before being forwarded to the shared TaskActionClickListener, and a row
 * tap opens the game by id. Delete confirms in a dialog, then removes the task from TasksManager
 * and FileDownloader and posts a bus event.
 */
package com.evrovan.yhgamebox.ui.modules.dm;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hwangjr.rxbus.RxBus;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadViewHolder;
import com.evrovan.yhgamebox.download.TaskActionClickListener;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class DownloadingItemModule extends BaseModule implements View.OnClickListener {

    private static final String TAG = "ItemDownloading";

    private final TaskModel downloadInfo;

    private final Activity activity;

    /**
     * One rounded-corner transform shared by every instance, created at class load with the
     * application instance and the argument 8.
     */
    private static RoundedCornersTransform imageOptions = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    /**
     * Stored for bindTask, which receives it as its last argument.
     */
    private String source;

    public DownloadingItemModule(Activity activity, TaskModel downloadInfo, String source) {
        this.activity = activity;
        this.downloadInfo = downloadInfo;
        this.source = source;
    }

    /**
     * Returns the same TaskModel passed to the constructor; the field is final and never replaced.
     */
    public TaskModel getDownloadInfo() {
        return downloadInfo;
    }

    public static class DownloadingViewHolder extends DownloadViewHolder {

        private RelativeLayout root;
        private ImageView icon;
        private TextView nameText;
        private TextView deleteButton;

        /**
         * statusText, speedText, progressBar, sizeText and hintText are declared in
         * DownloadViewHolder, not here. This constructor fills all of them except hintText.
         */
        public DownloadingViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            icon = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            statusText = (TextView) itemView.findViewById(R.id.tv_game_download);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            speedText = (TextView) itemView.findViewById(R.id.tv_game_speed);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_download);
            sizeText = (TextView) itemView.findViewById(R.id.tv_download_percent);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_downloading;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindDownloading(adapter, (DownloadingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View v) {
        return createDownloadingViewHolder(adapter, v);
    }

    public DownloadingViewHolder createDownloadingViewHolder(BaseRecyclerAdapter adapter, View v) {
        return new DownloadingViewHolder(v);
    }

    public void bindDownloading(BaseRecyclerAdapter adapter, DownloadingViewHolder holder, int position) {
        if (holder != null && null != downloadInfo) {
            holder.nameText.setText("" + downloadInfo.getIconUrl());
            // bindTask runs after this line, so any value it writes to sizeText replaces this one.
            holder.sizeText.setText(downloadInfo.getRemark());
            holder.iconPath = downloadInfo.getRemark();
            RequestOptions options = new RequestOptions().transform(imageOptions);
            Glide.with(GameBoxApp.getInstance()).load(downloadInfo.getApkVersion()).apply(options).into(holder.icon);
            // The row, status and delete views all share this module as listener; onClick
            // separates them by id.
            holder.root.setOnClickListener(this);
            holder.statusText.setOnClickListener(this);
            // The eight values are passed positionally in the order bindTask declares them: game
            // id, getIconUrl, getPkgName, getRemark, getFilePath, getApkVersion, getUrl and
            // source; swapping two String arguments would still compile.
            holder.bindTask(downloadInfo.getGameId(), downloadInfo.getIconUrl(), downloadInfo.getPkgName(), downloadInfo.getRemark(), downloadInfo.getFilePath(), downloadInfo.getApkVersion(), downloadInfo.getUrl(), source);
            holder.deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_game_download == v.getId()) {
            // The network check comes first, so an offline tap shows the busy-network string
            // resource even when the package name is also missing.
            if(!NetStatusReceiver.isConnected()) {
                Toast.makeText(activity, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(downloadInfo.getPkgName())) {
                Toast.makeText(GameBoxApp.getInstance(), "packagename is null, please check data from server", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the clicked view is forwarded; this module's TaskModel is not passed along.
            TaskActionClickListener.getInstance().onClick(v);
        } else if (R.id.root == v.getId()) {
            if (activity != null && downloadInfo != null) {
                GameNavigationUtils.openGameByIdForPlay("installgame", activity, downloadInfo.getGameId());
            }
        } else if (R.id.tv_delete == v.getId()) {
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        final View view = View.inflate(activity, R.layout.dialog_delete_download, null);
        final TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView okView = (TextView) view.findViewById(R.id.tv_ok);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Color 0 is fully transparent, leaving only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        // Sized after show(): fixed width from a dimension resource, height wrapping the content.
        dialog.getWindow().setLayout(
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_delete_download_width),
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDownload();
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteDownload() {
        // Removal order is manager by object, manager by int id, then FileDownloader by int id and
        // the getGameName path; the int cast keeps only the id's low 32 bits.
        TasksManager.getInstance().deleteTask(downloadInfo);
        TasksManager.getInstance().removeTask((int) downloadInfo.getId());
        FileDownloader.getImpl().clear((int) downloadInfo.getId(), downloadInfo.getGameName());

        // Subscribers to "download_item_deleted" get the TaskModel and are left to drop the row.
        RxBus.get().post("download_item_deleted", downloadInfo);
    }
}
