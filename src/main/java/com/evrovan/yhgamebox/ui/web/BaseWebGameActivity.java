package com.evrovan.yhgamebox.ui.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.GameHistoryUploader;
import com.evrovan.yhgamebox.pojo.BigPicBean;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.stat.PingBackEvent;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.FeedbackActivity;
import com.evrovan.yhgamebox.ui.view.GameButton;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.PreferenceUtils;
import com.evrovan.yhgamebox.utils.TimerManager;
import com.rensatia.sharelib.core.ShareDialogLauncher;

import java.util.HashMap;
import java.util.Map;

/**
 * What the two web game activities share: the extras "from", "gameinfo" and "loaclGameUrl" (the
 * game's page on the local GameServer; without it the game loads online through the box's
 * redirect), the game's screen orientation, the floating GameButton menu and the record of the
 * play (history, first-play game id, stats). Subclasses bring the layout and the web core.
 */
public abstract class BaseWebGameActivity extends GameBoxXWalkActivity implements GameButton.ButtonClickListener {

    protected String from;

    protected GameInfo gameInfo;

    protected String gameUrl;

    private GameButton gameButton;

    private PingBackEvent playEvent;

    private String playTimerId;

    private volatile boolean destroyed;

    protected abstract int getLayoutId();

    protected abstract void reloadGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        gameInfo = (GameInfo) intent.getSerializableExtra("gameinfo");
        gameUrl = intent.getStringExtra("loaclGameUrl");
        if (TextUtils.isEmpty(gameUrl)) {
            gameUrl = GameApiClient.getInstance().buildRedirectUrl(gameInfo.getGameUrl(), gameInfo.getId());
        }
        setRequestedOrientation("landscape".equals(gameInfo.getScreenStyle())
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());

        gameButton = (GameButton) findViewById(R.id.game_button);
        gameButton.setButtonClickListener(this);
        gameButton.setCollectStatus(gameInfo);
        gameButton.setGiftInfo(this, gameInfo.getId());
        gameButton.setWelfareInfo(this, gameInfo.getId());

        GameHistoryUploader.upload(this, gameInfo.getId());
        if (PreferenceUtils.getBoolean("is_first_play_h5", true)) {
            PreferenceUtils.putString("is_first_play_gameid", gameInfo.getId());
        }
        StatTracker.getInstance().trackPlayGame(gameInfo.getName(), from);
        PingBackReporter.getInstance().reportOpenGame(gameInfo.getName(), from);

        final Map<String, String> play = new HashMap<>();
        play.put(PingBackReporter.GAME_ID_KEY, gameInfo.getId());
        play.put(PingBackReporter.GAME_NAME_KEY, gameInfo.getName());
        play.put(PingBackReporter.UPDATE_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        DbManager.getInstance().insertEvent(PingBackReporter.PLAY_GAME_EVENT, play, new DbManager.Callback() {
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onOK(Object event) {
                playEvent = (PingBackEvent) event;
                if (destroyed) {
                    PingBackReporter.getInstance().reportPlayGame(gameInfo.getName(), gameInfo.getId(),
                            "" + (System.currentTimeMillis() - playEvent.getTimestamp().getTime()) / 1000);
                    DbManager.getInstance().deleteEvent(playEvent);
                    return;
                }
                playTimerId = TimerManager.getInstance().scheduleRepeating(new Runnable() {
                    @Override
                    public void run() {
                        play.put(PingBackReporter.UPDATE_TIME_KEY, String.valueOf(System.currentTimeMillis()));
                        playEvent.setContent(ApkInstaller.mapToString(play));
                        DbManager.getInstance().updateEvent(playEvent);
                    }
                }, 10 * 1000, 10 * 1000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        gameButton.toggleMenu();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        gameButton.clearMessages();
        TimerManager.getInstance().cancel(playTimerId);
        if (playEvent != null) {
            PingBackReporter.getInstance().reportPlayGame(gameInfo.getName(), gameInfo.getId(),
                    "" + (System.currentTimeMillis() - playEvent.getTimestamp().getTime()) / 1000);
            DbManager.getInstance().deleteEvent(playEvent);
        }
        super.onDestroy();
    }

    @Override
    public void onExit(View v) {
        finish();
    }

    @Override
    public void onRefresh(View v) {
        reloadGame();
    }

    @Override
    public void onShare(View v) {
        gameInfo.setFrom("ingame");
        ShareDialogLauncher.startShareDialog(this, gameInfo);
    }

    @Override
    public void onFeedback(View v) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra("gameinfo", gameInfo);
        startActivity(intent);
    }

    @Override
    public void onQqService(View v) {
    }

    @Override
    public void onQqGroup(View v) {
    }

    @Override
    public void onActClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof BigPicBean && ((BigPicBean) tag).getImgType() == 1
                && !TextUtils.isEmpty(((BigPicBean) tag).getImgDetail())) {
            GameNavigationUtils.openWebPage("gamemenu_activity", this, ((BigPicBean) tag).getImgDetail());
        } else {
            GameNavigationUtils.openGameDetail("gamemenu_activity", this, gameInfo);
        }
    }

    @Override
    public void onGiftClick(View v) {
        GameNavigationUtils.openGameDetail("gamemenu_gift", this, gameInfo);
    }

    @Override
    public void onEnterArea(View v) {
        GameNavigationUtils.openGameDetail("gamemenu_enterspecialarea", this, gameInfo);
    }
}
