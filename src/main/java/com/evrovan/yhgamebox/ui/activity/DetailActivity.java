package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.download.DownloadViewHolder;
import com.evrovan.yhgamebox.download.TaskActionClickListener;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.ui.view.DmShakeView;
import com.evrovan.yhgamebox.ui.view.TitleView;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * A game's detail (extras "gameinfo", "from"), refreshed from the server: collect / uncollect, and play,
 * or download for games installed as an APK.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {

    private GameInfo gameInfo;
    private String from;
    private TextView collectText;
    private TextView playText;
    private DownloadViewHolder downloadHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        gameInfo = (GameInfo) getIntent().getSerializableExtra("gameinfo");
        from = getIntent().getStringExtra("from");

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setCenterNameText(getString(R.string.game_detail));
        if (AppConstants.mobileGameShowState == 0) {
            titleView.hideDmTip();
        } else {
            titleView.setPos(DmShakeView.Pos.GAME_DETAIL);
            titleView.setDmTipMode(DmShakeView.ColorMode.GRAY);
        }
        titleView.setOnTitleViewClickListener(new TitleView.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        collectText = (TextView) findViewById(R.id.tv_collect);
        playText = (TextView) findViewById(R.id.tv_game_play);
        downloadHolder = new DownloadViewHolder(findViewById(android.R.id.content));
        downloadHolder.statusText = playText;
        downloadHolder.progressBar = (ProgressBar) findViewById(R.id.pb_download);
        collectText.setOnClickListener(this);
        playText.setOnClickListener(this);

        showGame();
        GameApiClient.getInstance().getGameDetail(this, gameInfo.getId(), new NetworkSubscriber<DataInfo<GameInfo>>() {
            @Override
            public void onNext(DataInfo<GameInfo> dataInfo) {
                if (dataInfo != null && dataInfo.getDatas() != null) {
                    gameInfo = dataInfo.getDatas();
                    showGame();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void showGame() {
        ((TextView) findViewById(R.id.tv_game_name)).setText(gameInfo.getName());
        ((TextView) findViewById(R.id.tv_game_renqi)).setText(gameInfo.getPlayText());
        ((TextView) findViewById(R.id.tv_game_brief)).setText(gameInfo.getShortDescription());
        ((TextView) findViewById(R.id.tv_description)).setText(gameInfo.getDescription());
        Glide.with(this).load(gameInfo.getIconImg()).into((ImageView) findViewById(R.id.iv_game_icon));
        collectText.setText(gameInfo.isCollect() ? R.string.uncollect : R.string.collect);
        collectText.setCompoundDrawablesWithIntrinsicBounds(gameInfo.isCollect() ? R.drawable.collection : R.drawable.uncollection, 0, 0, 0);
        if (gameInfo.couldDownloadAndInstall()) {
            downloadHolder.bindTask(gameInfo.getId(), gameInfo.getName(), gameInfo.getPkgDetail(), gameInfo.getGameSize(),
                    gameInfo.getDownloadUrl(), gameInfo.getIconImg(), gameInfo.getShortDescription(), "game_detail");
        }
    }

    private void toggleCollect() {
        final boolean collect = !gameInfo.isCollect();
        NetworkSubscriber<DataInfo<Boolean>> subscriber = new NetworkSubscriber<DataInfo<Boolean>>() {
            @Override
            public void onNext(DataInfo<Boolean> dataInfo) {
                if (dataInfo != null && Boolean.TRUE.equals(dataInfo.getDatas())) {
                    gameInfo.setCollect(collect);
                    showGame();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        if (collect) {
            GameApiClient.getInstance().collectGames(this.<DataInfo<Boolean>>bindUntilEvent(ActivityEvent.DESTROY), "store", gameInfo.getId(), subscriber);
        } else {
            GameApiClient.getInstance().cancelCollect(this.<DataInfo<Boolean>>bindUntilEvent(ActivityEvent.DESTROY), "store", gameInfo.getId(), subscriber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_collect:
                toggleCollect();
                break;
            case R.id.tv_game_play:
                if (gameInfo.couldDownloadAndInstall()) {
                    TaskActionClickListener.getInstance().onClick(v);
                } else {
                    GameNavigationUtils.openGameSmart(from, this, gameInfo);
                }
                break;
        }
    }
}
