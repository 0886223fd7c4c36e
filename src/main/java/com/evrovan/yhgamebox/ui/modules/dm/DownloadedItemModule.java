/*
 * Renders one finished download that is waiting to be installed, and handles the three taps on its
 * row. bindDownloaded fills the row from the TaskModel and registers this module as the click
 * listener for the row, its install button and its delete button, so onClick tells them apart by
 * view id. Install hands the file at the stored path to FileUtils.installApk, and a row tap opens
 * the game by id. Delete asks for confirmation, then removes the task from TasksManager and
 * FileDownloader and posts a bus event so listeners can drop the row.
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
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;
import com.evrovan.yhgamebox.utils.DateUtils;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

import java.io.File;

public class DownloadedItemModule extends BaseModule implements View.OnClickListener {

    private static final String TAG = "ItemDownloaded";

    private final TaskModel downloadInfo;

    private final Activity activity;

    /**
     * Static, so one transform is built at class load from the application instance and shared by
     * all rows; 8 is the argument handed to RoundedCornersTransform.
     */
    private static RoundedCornersTransform imageOptions = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    private String source;

    public DownloadedItemModule(Activity activity, TaskModel downloadInfo, String source) {
        this.activity = activity;
        this.downloadInfo = downloadInfo;
        this.source = source;
    }

    public static class DownloadedViewHolder extends DownloadViewHolder {

        private ImageView icon;
        private TextView nameText;
        private TextView installButton;
        private RelativeLayout root;
        private TextView deleteButton;

        public DownloadedViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            icon = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            installButton = (TextView) itemView.findViewById(R.id.tv_install);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            // hintText is inherited from DownloadViewHolder; this constructor fills it with the
            // download-time text view.
            hintText = (TextView) itemView.findViewById(R.id.tv_download_time);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_downloaded;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindDownloaded(adapter, (DownloadedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View v) {
        return createDownloadedViewHolder(adapter, v);
    }

    public DownloadedViewHolder createDownloadedViewHolder(BaseRecyclerAdapter adapter, View v) {
        return new DownloadedViewHolder(v);
    }

    public void bindDownloaded(BaseRecyclerAdapter adapter, DownloadedViewHolder holder, int position) {
        // A null model leaves the recycled row's previous text, image and listeners untouched.
        if (holder != null && null != downloadInfo) {
            holder.nameText.setText("" + downloadInfo.getIconUrl());
            holder.hintText.setText(DateUtils.formatTimeAgo(downloadInfo.getSoFarBytes()));
            // iconPath is a field of DownloadViewHolder; here it takes the model's remark value.
            holder.iconPath = downloadInfo.getRemark();
            // A fresh RequestOptions is built on each bind, but it wraps the shared static
            // transform.
            RequestOptions options = new RequestOptions().transform(imageOptions);
            Glide.with(GameBoxApp.getInstance()).load(downloadInfo.getApkVersion()).apply(options).into(holder.icon);
            holder.root.setOnClickListener(this);
            holder.installButton.setOnClickListener(this);
            holder.deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one of the three views given this listener in bindDownloaded; any
        // other id falls through with no action.
        if (R.id.tv_install == v.getId()) {
            // Install is refused with a toast when the package name is null or empty, before any
            // file is touched.
            if (TextUtils.isEmpty(downloadInfo.getPkgName())) {
                Toast.makeText(GameBoxApp.getInstance(), "packagename is null, please check data from server", Toast.LENGTH_SHORT).show();
                return;
            }

            // Any exception from building the file or starting the install is printed and
            // swallowed, so the tap simply does nothing visible.
            try {
                File apkFile = new File(downloadInfo.getGameName());
                FileUtils.installApk(GameBoxApp.getInstance(), apkFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (R.id.tv_delete == v.getId()) {
            showDeleteDialog();
        } else if (R.id.root == v.getId()) {
            if (activity != null && downloadInfo != null) {
                GameNavigationUtils.openGameByIdForPlay("installgame", activity, downloadInfo.getGameId());
            }
        }
    }

    private void showDeleteDialog() {
        final View view = View.inflate(activity, R.layout.dialog_delete_download, null);
        final TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView okView = (TextView) view.findViewById(R.id.tv_ok);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        // The window size is applied after show(); width comes from a dimension resource and
        // height wraps the content.
        dialog.getWindow().setLayout(
                activity.getResources().getDimensionPixelSize(R.dimen.dialog_delete_download_width),
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs before dismissing, so the dialog stays up until the removal calls
                // return.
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
        // The model is removed from TasksManager first by object and then by id; the id is
        // narrowed to int for both the manager and FileDownloader, keeping only its low 32 bits.
        TasksManager.getInstance().deleteTask(downloadInfo);
        TasksManager.getInstance().removeTask((int) downloadInfo.getId());
        // FileDownloader.clear gets the same int id and the path from getGameName, the same path
        // the install branch reads.
        FileDownloader.getImpl().clear((int) downloadInfo.getId(), downloadInfo.getGameName());

        // Subscribers to "download_item_deleted" receive the removed TaskModel itself; this module
        // does not remove its own row.
        RxBus.get().post("download_item_deleted", downloadInfo);
    }

}
