/*
 * List row for one game that can be downloaded or played. Binding fills the name, brief and size
 * and loads the rounded icon. It then hands the game's id, name, package, size, download URL, icon
 * and brief, plus the source, to the holder's bindTask from DownloadViewHolder. A single listener,
 * this module, serves both the row and the status button and tells them apart by view id. A
 * download tap must pass two checks before TaskActionClickListener receives it; a row tap opens
 * the game for play.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadViewHolder;
import com.evrovan.yhgamebox.download.TaskActionClickListener;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class InstallPlayGameModule extends BaseModule implements View.OnClickListener {

    private static final String TAG = "ItemInstallPlayGame";

    /**
     * Built once when the class loads and shared by every instance.
     */
    private static RoundedCornersTransform requestOptions
            = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    private final Activity activity;

    private final GameInfo gameInfo;

    private String source;

    public InstallPlayGameModule(Activity activity, GameInfo gameInfo, String source) {
        this.activity = activity;
        this.gameInfo = gameInfo;
        this.source = source;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_install_play_game;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (InstallPlayGameHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    public InstallPlayGameHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new InstallPlayGameHolder(view);
    }

    /**
     * Fields are bound only when both the holder and the game are non-null.
     */
    public void bindHolder(BaseRecyclerAdapter adapter, InstallPlayGameHolder holder, int position) {
        if (holder != null && gameInfo != null) {
            holder.nameText.setText(gameInfo.getName() + "");
            holder.briefText.setText(gameInfo.getShortDescription() + "");
            holder.sizeText3.setText(gameInfo.getGameSize() + "");
            holder.iconPath = gameInfo.getGameSize();

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .transform(requestOptions);

            Glide.with(GameBoxApp.getInstance()).load(gameInfo.getIconImg()).apply(options).into(holder.icon);

            holder.root.setOnClickListener(this);
            holder.statusText.setOnClickListener(this);

            // bindTask runs last, after the views and listeners are set, and receives the same
            // source that was given to the constructor.
            holder.bindTask(gameInfo.getId(),
                    gameInfo.getName(),
                    gameInfo.getPkgDetail(),
                    gameInfo.getGameSize(),
                    gameInfo.getDownloadUrl(),
                    gameInfo.getIconImg(),
                    gameInfo.getShortDescription(), source);
        }
    }

    @Override
    public void onClick(View v) {
        // tv_game_download is the id assigned to the holder's statusText, so this branch handles
        // the status button.
        if (R.id.tv_game_download == v.getId()) {
            //处理网络未连接情况
            if (!NetStatusReceiver.isConnected()) {
                Toast.makeText(activity, R.string.string_http_data_busy, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // TextUtils.isEmpty treats null and "" alike, so a missing package name also stops the
            // tap, with a toast saying the server data lacks it.
            if (TextUtils.isEmpty(gameInfo.getPkgDetail())) {
                Toast.makeText(GameBoxApp.getInstance(), "packagename is null, please check data " +
                        "from server", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only after both checks does the shared TaskActionClickListener singleton receive the
            // clicked view.
            TaskActionClickListener.getInstance().onClick(v);
        } else if (R.id.root == v.getId()) {
            // Opens the game by id with the fixed source "installgame"; nothing happens if the
            // activity or the game is null.
            if (activity != null && gameInfo != null) {
                GameNavigationUtils.openGameByIdForPlay("installgame", activity, gameInfo.getId());
            }
        }
    }

    /**
     * Extends DownloadViewHolder, so statusText and progressBar are inherited fields. The
     * constructor assigns them from this layout alongside the holder's own views.
     */
    public static class InstallPlayGameHolder extends DownloadViewHolder {

        private RelativeLayout root;

        private ImageView icon;

        private TextView nameText;

        private TextView briefText;

        private TextView sizeText3;

        public InstallPlayGameHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            icon = itemView.findViewById(R.id.iv_game_icon);
            statusText = itemView.findViewById(R.id.tv_game_download);
            nameText = itemView.findViewById(R.id.tv_game_name);
            briefText = itemView.findViewById(R.id.tv_game_brief);
            sizeText3 = itemView.findViewById(R.id.tv_game_size);
            progressBar = itemView.findViewById(R.id.pb_download);
        }
    }

}
