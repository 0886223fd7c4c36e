package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.core.BusProvider;
import com.evrovan.yhgamebox.download.DownloadViewHolder;
import com.evrovan.yhgamebox.download.TaskActionClickListener;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.WebPageInfo;
import com.evrovan.yhgamebox.ui.view.DmShakeView;
import com.evrovan.yhgamebox.ui.view.TitleView;
import com.evrovan.yhgamebox.ui.web.GameBoxXWalkActivity;
import com.evrovan.yhgamebox.ui.web.WebJSInterface;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.rensatia.sharelib.core.ShareDialogLauncher;
import com.trello.rxlifecycle.android.ActivityEvent;

import org.xwalk.core.XWalkView;

/**
 * A game's detail (extras "gameinfo", "from"): the H5 detail page that GameApiClient.buildH5GameUrl builds, in a
 * web view with the page bridge. Its own game's initPage (tag_web_page_info) sets the frame: back and share buttons
 * and the bottom bar with collect / uncollect, and play, or download for games installed as an APK.
 * tag_detail_finish_event closes it.
 */
public class DetailActivity extends GameBoxXWalkActivity implements View.OnClickListener {

    private GameInfo gameInfo;
    private String from;
    private XWalkView webView;
    private TitleView titleView;
    private TextView shareText;
    private View bottomBar;
    private TextView collectText;
    private TextView playText;
    private DownloadViewHolder downloadHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        gameInfo = (GameInfo) getIntent().getSerializableExtra("gameinfo");
        from = getIntent().getStringExtra("from");

        titleView = (TitleView) findViewById(R.id.title_view);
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
        webView = (XWalkView) findViewById(R.id.main_web_view);
        webView.setTag(gameInfo);
        shareText = (TextView) findViewById(R.id.tv_share);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        collectText = (TextView) findViewById(R.id.tv_collect);
        playText = (TextView) findViewById(R.id.tv_game_play);
        downloadHolder = new DownloadViewHolder(findViewById(android.R.id.content));
        downloadHolder.statusText = playText;
        downloadHolder.progressBar = (ProgressBar) findViewById(R.id.pb_download);
        shareText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        playText.setOnClickListener(this);
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onXWalkUnavailable() {
        setupWebView(webView, new WebJSInterface(from, this, webView, gameInfo));
        webView.loadUrl(GameApiClient.getInstance().buildH5GameUrl(gameInfo.getId(), from));
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe(tags = {@Tag(AppConstants.TAG_WEB_PAGE_INFO)}, thread = EventThread.MAIN_THREAD)
    public void initPage(WebPageInfo info) {
        if (!gameInfo.getId().equals(info.getId())) {
            return;
        }
        titleView.getBackView().setVisibility(info.isBackShow() ? View.VISIBLE : View.GONE);
        shareText.setVisibility(info.isShareShow() ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(info.isBottomBarShow() ? View.VISIBLE : View.GONE);
        collectText.setVisibility(info.isCollectShow() ? View.VISIBLE : View.GONE);
        playText.setVisibility(info.isPlayOrDownloadShow() ? View.VISIBLE : View.GONE);
        gameInfo.setName(info.getName());
        gameInfo.setCollect(info.isStoredd());
        gameInfo.setPkgDetail(info.getPkgDetail());
        gameInfo.setGameSize(info.getGameSize());
        gameInfo.setDownloadUrl(info.getDownloadUrl());
        showGame();
    }

    @Subscribe(tags = {@Tag(AppConstants.TAG_DETAIL_FINISH_EVENT)}, thread = EventThread.MAIN_THREAD)
    public void onDetailFinish(Object event) {
        finish();
    }

    private void showGame() {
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
            case R.id.tv_share:
                ShareDialogLauncher.startShareDialog(this, gameInfo);
                break;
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
