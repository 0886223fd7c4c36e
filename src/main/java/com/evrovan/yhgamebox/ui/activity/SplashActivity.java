package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.config.SettingsPrefs;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.AutoDownLoadInfo;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.utils.PreferenceUtils;
import com.evrovan.yhgamebox.utils.ShortcutUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * 启动页：链接带来的游戏先取自动下载信息，再进入主页面。
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SettingsPrefs.isCreateShortcut()) {
            ShortcutUtils.createShortcut(this);
            SettingsPrefs.saveCreateShortcut(true);
        }
        String gameId = AppConstants.getGameId();
        if (!TextUtils.isEmpty(gameId) && PreferenceUtils.getBoolean("need_auto_download", true)) {
            GameApiClient.getInstance().getAutoDownloadInfo(this.<DataInfo<AutoDownLoadInfo>>bindUntilEvent(ActivityEvent.DESTROY),
                    gameId, new NetworkSubscriber<DataInfo<AutoDownLoadInfo>>() {
                        @Override
                        public void onNext(DataInfo<AutoDownLoadInfo> result) {
                            openMain(result != null && result.getCode() == 10000 ? result.getDatas() : null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            openMain(null);
                        }
                    });
        } else {
            openMain(null);
        }
    }

    private void openMain(AutoDownLoadInfo autoDownLoadInfo) {
        Intent intent = new Intent(this, MainActivity.class);
        if (autoDownLoadInfo != null) {
            intent.putExtra("autoDownLoadInfo", autoDownLoadInfo);
        }
        startActivity(intent);
        finish();
    }
}
