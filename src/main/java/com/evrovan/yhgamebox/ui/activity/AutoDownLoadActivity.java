/*
 * Shows one game's download progress and then an open or install button, using an AutoDownLoadInfo
 * passed in the launching intent. onCreate fills the header and adds a walkthrough or
 * recommendation fragment at the bottom. It then either starts a download (at once on wifi, after
 * a dialog on mobile data) or, when the game is already installed, goes straight to the ready
 * state. startDownload registers a listener with the shared DownloadListenerPublisher. That
 * listener's progress and completed callbacks update the labels and store the finished file path,
 * which the open button later installs; onDestroy removes the listener again.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadListenerPublisher;
import com.evrovan.yhgamebox.download.DownloadTaskListener;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.AutoDownLoadInfo;
import com.evrovan.yhgamebox.pojo.DownloadRecInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.fragment.RecommendFragment;
import com.evrovan.yhgamebox.ui.fragment.WalkthroughFragment;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.PreferenceUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 下载之后显示的页面
 */
public class AutoDownLoadActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG3 = AutoDownLoadActivity.class.getSimpleName();
    /**
     * Read throughout the class without null checks, so the launching intent must carry an
     * autoDownLoadInfo whose game is non-null.
     */
    GameInfo gameInfo;
    private ImageView ivPic;
    private TextView tvGameName;
    private TextView tvSpeed;
    private TextView tvTotalSize;
    private TextView tvOpen;
    private FrameLayout flContent;
    /**
     * When null, no bottom fragment is added, whatever bottomShowType holds.
     */
    List<DownloadRecInfo> recList;

    private RelativeLayout rlRoot;
    private LinearLayout llContent;
    private ProgressBar taskProgress;
    BaseDownloadTask downloadTask;
    /**
     * Set only by completed() of the download started on this page. It stays null when the game
     * was already installed or the download has not finished, and then the install branch of
     * onClick does nothing.
     */
    String filePath;
    /**
     * Registered with the publisher in startDownload and removed in onDestroy; it stays null when
     * no download was started from this page.
     */
    DownloadTaskListener downloadListener;
    private View vSep;
    AutoDownLoadInfo autoDownLoadInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_down_load);

        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("autoDownLoadInfo")) {
            Serializable sta = intent.getSerializableExtra("autoDownLoadInfo");
            if (null != sta) {
                autoDownLoadInfo = (AutoDownLoadInfo) sta;
                gameInfo = autoDownLoadInfo.getH5game();
                recList = autoDownLoadInfo.getRecList();
                StatTracker.getInstance().trackShowAutoDownloadPage(gameInfo.getName());
            }
        }
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        tvSpeed = (TextView) findViewById(R.id.tv_sudu);
        tvTotalSize = (TextView) findViewById(R.id.tv_total_size);
        tvOpen = (TextView) findViewById(R.id.tv_open);
        taskProgress = (ProgressBar) findViewById(R.id.task_pb);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        vSep = findViewById(R.id.v_sep);

        String gameName = gameInfo.getName();
        tvGameName.setText(gameName);

        // Starts at 0MB of the advertised size; progress() rewrites this label and the speed label
        // as bytes arrive.
        tvTotalSize.setText("0MB/" + gameInfo.getGameSize());
        tvSpeed.setText("0kb");

        // Rounds the icon corners with a radius of 8 before Glide draws it into ivPic.
        RoundedCornersTransform roundTrans = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);
        RequestOptions options = new RequestOptions().transform(roundTrans);
        Glide.with(this)
                .load(gameInfo.getIconImg())
                .apply(options)
                .into(ivPic);

        tvOpen.setOnClickListener(this);
        rlRoot.setOnClickListener(this);
        // llContent gets a listener but has no case in onClick, so taps on the card are consumed
        // and do not reach rl_root, whose tap closes the page.
        llContent.setOnClickListener(this);

        //根据bottomShowType显示不同的布局
        FragmentManager fm = getSupportFragmentManager();
        if (null != recList) {
            // Type 1 hides the separator and shows the walkthrough fragment, and type 2 shows
            // recommendations; any other value leaves fl_content empty. Both fragments receive the
            // whole AutoDownLoadInfo under the key args.
            if (autoDownLoadInfo.getBottomShowType() == 1) {
                vSep.setVisibility(View.GONE);
                WalkthroughFragment walkthroughFragment = new WalkthroughFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("args", autoDownLoadInfo);
                walkthroughFragment.setArguments(bundle);
                fm.beginTransaction().add(R.id.fl_content, walkthroughFragment, WalkthroughFragment.TAG).commitAllowingStateLoss();
            } else if (autoDownLoadInfo.getBottomShowType() == 2) {
                RecommendFragment recommendFragment = new RecommendFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("args", autoDownLoadInfo);
                recommendFragment.setArguments(bundle);
                fm.beginTransaction().add(R.id.fl_content, recommendFragment, RecommendFragment.TAG).commitAllowingStateLoss();
            }
        }

        // If the game is already installed, the download is skipped and the ready state is shown
        // at once. Otherwise wifi starts the download with setWifiRequired(true), and mobile data
        // asks first through showMobileNetDialog.
        if (!FileUtils.isAppInstalled(this, gameInfo.getPkgDetail())) {//游戏未安装
            boolean isWifi = NetStatusReceiver.isWifi();
            if (isWifi) {
                startDownload(true);//直接下载
            } else {
                showMobileNetDialog();
            }
        } else {
            showReadyState();
        }

        // Clears need_auto_download once this page has acted, whichever branch above ran.
        PreferenceUtils.putBoolean("need_auto_download", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked on every resume, so the button reads 打开 after the user returns from the
        // installer and 安装 until then.
        if (FileUtils.isAppInstalled(this, gameInfo.getPkgDetail())) {//已安装,更改状态为‘打开’
            tvOpen.setText("打开");
        } else {//未安装
            tvOpen.setText("安装");
        }
    }


    /**
     * Builds a prompt that shows the game size. The view with id btn_ok starts the download
     * without requiring wifi, while the view with id btn_cancel only dismisses, so nothing is
     * downloaded.
     */
    private void showMobileNetDialog() {
        View view = View.inflate(this, R.layout.mobile_net_tip_dialog, null);
        Button cancel = (Button) view.findViewById(R.id.btn_ok);
        Button ok = (Button) view.findViewById(R.id.btn_cancel);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);

        tvMsg.setText(String.format("您当前网络是4g，该游戏大小是%s是否继续下载？", gameInfo.getGameSize()));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(false);
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    private void startDownload(boolean isWifiRequired) {
        // Reuses a stored task for this download URL or inserts a new one; if insertTask also
        // returns null, the method stops with a toast.
        TaskModel taskModel = TasksManager.getInstance().findTaskByPath(gameInfo.getDownloadUrl());
        if (null == taskModel) {
            taskModel = TasksManager.getInstance().insertTask(
                    gameInfo.getId(),
                    gameInfo.getDownloadUrl(),
                    gameInfo.getPkgDetail(),
                    gameInfo.getName(),
                    gameInfo.getIconImg(),
                    gameInfo.getDescription(),
                    gameInfo.getGameSize());
        }

        if (null == taskModel) {
            Toast.makeText(this, "游戏数据不全，无法下载", Toast.LENGTH_SHORT).show();
            return;
        }

        // The FileDownloader task is built from the stored model's getFilePath value, and its path
        // comes from getGameName.
        downloadTask = FileDownloader.getImpl().create(taskModel.getFilePath());
        downloadTask.setPath(taskModel.getGameName());
        // Bound to this task's id. Only progress and completed act; warn, pending, paused and
        // error leave the views as they are.
        downloadListener = new DownloadTaskListener(downloadTask.getId()) {
            @Override
            public void warn(BaseDownloadTask task) {
            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Callbacks whose task.getId() differs from downloadTask.getId() are ignored.
                if (downloadTask.getId() == task.getId()) {
                    // Integer division by 1000 twice gives whole megabytes, truncated; for
                    // example, 12,345,678 bytes shows as 12MB.
                    int soFarMb = soFarBytes / 1000 / 1000;
                    int speed = task.getSpeed();
                    // Shows the raw value of task.getSpeed() with kb/s appended.
                    tvSpeed.setText(speed + "kb/s");
                    String sizeStr = soFarMb + "MB" + "/" + gameInfo.getGameSize();
                    tvTotalSize.setText(sizeStr);

                    // Progress is capped at 99 so the bar never reads 100 before completed(task) switches
                    // to the ready layout. For example, 49,800,000 of 50,000,000 gives 99. With
                    // totalBytes 0, the division gives Infinity (cast, then capped to 99), or NaN
                    // when soFarBytes is also 0 (cast to 0).
                    int progress = (int) (((float) soFarBytes / (float) totalBytes) * 100);
                    if (progress > 99) {
                        progress = 99;
                    }
                    taskProgress.setProgress(progress);
                }
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            public void completed(BaseDownloadTask task) {
                if (downloadTask.getId() == task.getId()) {
                    // The value from getTargetFilePath() is kept in filePath, which the open/install button hands
                    // to installApk.
                    String path = task.getTargetFilePath();
                    filePath = path;
                    showReadyState();
                }
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {

            }
        };
        // The task reports to the shared publisher, and this page's listener is registered with
        // that publisher before start(), so it is in place for the first callback.
        DownloadListenerPublisher.getInstance().addListener(downloadListener);
        downloadTask.setWifiRequired(isWifiRequired).setListener(DownloadListenerPublisher.getInstance());
        TasksManager.getInstance().putTask(downloadTask);
        downloadTask.start();
    }

    /**
     * Used both when the game is already installed and when the download completes: the progress
     * bar and byte counter give way to the game size and the open/install button.
     */
    private void showReadyState() {
        taskProgress.setVisibility(View.INVISIBLE);
        tvSpeed.setText(gameInfo.getGameSize());
        tvTotalSize.setVisibility(View.GONE);
        tvOpen.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root:
                finish();
                break;
            case R.id.tv_open:
                // An installed game is launched through its launch intent, or not at all if the
                // package has none. Otherwise the downloaded APK is installed when filePath is
                // set. In every case the page then finishes.
                if (FileUtils.isAppInstalled(this, gameInfo.getPkgDetail())) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(gameInfo.getPkgDetail());
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {//安装游戏
                    if (!TextUtils.isEmpty(filePath)) {
                        FileUtils.installApk(this, new File(filePath));
                    }
                }

                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadListenerPublisher.getInstance().removeListener(downloadListener);
    }
}
