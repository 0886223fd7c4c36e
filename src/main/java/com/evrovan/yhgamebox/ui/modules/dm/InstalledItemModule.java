/*
 * Renders one installed game and handles taps on its row and its open button. bindInstalled fills
 * the name, size text and rounded icon from the TaskModel and registers this module as the
 * listener for both views; onClick then branches on the view id. The open button launches the app
 * by package name and reports the game id through GameHistoryUploader. A row tap opens the game by
 * id with the "installgame" source.
 */
package com.evrovan.yhgamebox.ui.modules.dm;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadViewHolder;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.network.GameHistoryUploader;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.JsBridgeUtils;

public class InstalledItemModule extends BaseModule implements View.OnClickListener {

    private static final String TAG = "ItemInstalled";

    private final TaskModel downloadInfo;

    private final Activity activity;

    /**
     * Shared across all rows and created once at class load.
     */
    private static RoundedCornersTransform imageOptions = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    private String source;

    public InstalledItemModule(Activity activity, TaskModel downloadInfo, String source) {
        this.activity = activity;
        this.downloadInfo = downloadInfo;
        this.source = source;
    }

    public static class InstalledViewHolder extends DownloadViewHolder {

        private RelativeLayout root;
        private ImageView icon;
        private TextView openButton;
        private TextView nameText;
        private TextView sizeText2;

        public InstalledViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            icon = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            openButton = (TextView) itemView.findViewById(R.id.tv_open);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            sizeText2 = (TextView) itemView.findViewById(R.id.tv_game_size);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_intalled;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindInstalled(adapter, (InstalledViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View v) {
        return createInstalledViewHolder(adapter, v);
    }

    public InstalledViewHolder createInstalledViewHolder(BaseRecyclerAdapter adapter, View v) {
        return new InstalledViewHolder(v);
    }

    public void bindInstalled(BaseRecyclerAdapter adapter, InstalledViewHolder holder, int position) {
        if (holder != null && null != downloadInfo) {
            // The empty-string concatenation turns null into the literal text "null"; the next
            // line does the same for the remark.
            holder.nameText.setText("" + downloadInfo.getIconUrl());
            holder.sizeText2.setText("" + downloadInfo.getRemark());
            holder.iconPath = downloadInfo.getRemark();
            RequestOptions options = new RequestOptions().transform(imageOptions);
            Glide.with(GameBoxApp.getInstance()).load(downloadInfo.getApkVersion()).apply(options).into(holder.icon);
            holder.root.setOnClickListener(this);
            holder.openButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_open == v.getId()) {
            // An empty or null package name stops here with a toast, so neither the launch nor the
            // history upload happens.
            if (TextUtils.isEmpty(downloadInfo.getPkgName())) {
                Toast.makeText(GameBoxApp.getInstance(), "packagename is null, please check data from server", Toast.LENGTH_SHORT).show();
                return;
            }

            // Launch failures are printed and swallowed; execution still continues to the upload
            // below.
            try {
                JsBridgeUtils.launchApp(GameBoxApp.getInstance(), downloadInfo.getPkgName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The upload runs whenever the package-name check passed, whether or not the launch
            // threw, using the clicked view's context.
            if (downloadInfo != null) {
                GameHistoryUploader.upload(v.getContext(), downloadInfo.getGameId());
            }
        } else if (R.id.root == v.getId()) {
            if (activity != null && downloadInfo != null) {
                GameNavigationUtils.openGameByIdForPlay("installgame", activity, downloadInfo.getGameId());
            }
        }
    }

}
