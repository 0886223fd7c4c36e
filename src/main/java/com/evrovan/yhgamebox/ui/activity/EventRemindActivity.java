/*
 * Shows the server's game list split into a recently-played section and an other-games section,
 * and offers a shortcut to the system notification settings when notifications are off. onCreate
 * builds the views, starts the single fetch and, if the intent carries a refer type, hands the
 * message to PushActionHandler to be marked read. The fetch result goes through showGames, which
 * inserts header rows before giving the list to ReminderAdapter. finish() reads the same refer
 * type to send push-originated visits back to MainActivity.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.push.PushActionHandler;
import com.evrovan.yhgamebox.ui.adapter.ReminderAdapter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class EventRemindActivity extends BaseActivity {

    private ImageView backButton, headerIcon;
    private RecyclerView recyclerView;
    private ReminderAdapter adapter;
    private TextView noNetTips;
    /**
     * Header rows are plain GameInfo objects built from these labels and mixed into the same list
     * as real games.
     */
    public static final String recentPlayingLabel = "最近在玩的游戏";
    public static final String otherGamesLabel = "其他游戏";
    private List<GameInfo> gameList;
    private LinearLayout notifySettingLayout;
    private boolean notificationsEnabled;
    /**
     * Stays null unless the launching intent has the refer-type extra; finish() uses it to decide
     * whether to open MainActivity.
     */
    private String referType;//来源类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        initViews();
        loadRecentGames();

        Intent intent = this.getIntent();
        if (intent.hasExtra("pingback_refer_type_intent_key")) {
            referType = intent.getStringExtra("pingback_refer_type_intent_key");
            PushActionHandler.markPushMessageRead(this, intent, referType); //带有来源类型时交给推送模块处理
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);

        notifySettingLayout = (LinearLayout) findViewById(R.id.ll_if_open_setting_notify);
        notifySettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationSettings();
            }
        });

        // areNotificationsEnabled is only consulted on API 19 and above; on older devices the
        // settings row is always hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (!notificationsEnabled) {

                notifySettingLayout.setVisibility(View.VISIBLE);
            } else {
                notifySettingLayout.setVisibility(View.GONE);
            }
        } else {
            notifySettingLayout.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ReminderAdapter(this);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noNetTips = (TextView) findViewById(R.id.no_net_tips);
        noNetTips.setVisibility(View.GONE);
    }

    private void loadRecentGames() {
        // Binding to DESTROY ends the request stream when the activity is destroyed, so the
        // callbacks cannot touch released views.
        LifecycleTransformer ope = bindUntilEvent(ActivityEvent.DESTROY);

        // A single request for page "1" with size "99" is made; there is no paging, so at most the
        // first page of 99 games is shown.
        GameApiClient.getInstance().getGamesPaged(ope, "1", "99", new NetworkSubscriber<DataInfo<SearchResult>>() {

            @Override
            public void onNext(DataInfo<SearchResult> resultDataInfo) {
                handleResult(resultDataInfo);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the no-network tip is shown; the list keeps whatever it held,
                // which is empty on first load.
                noNetTips.setVisibility(View.VISIBLE);
            }

            public void handleResult(DataInfo<SearchResult> resultDataInfo) {
                showGames(resultDataInfo);
            }
        });
    }

    /**
     * Treats leading games with playFlag "1" as recently played and stops at the first game
     * without it. Flags [1,1,0,1] give otherIndex 2 and the list [recent header, g0, g1, other
     * header, g2, g3].
     */
    private void showGames(DataInfo<SearchResult> resultDataInfo) {
        // A null or empty response leaves the adapter untouched.
        if (resultDataInfo != null && resultDataInfo.getDatas() != null && resultDataInfo.getDatas().getDatas() != null && resultDataInfo.getDatas().getDatas().size() > 0) {
            gameList = new ArrayList<>();
            List<GameInfo> games = resultDataInfo.getDatas().getDatas();
            boolean needShowCategory = false;//是否为最近在玩分区而准备。
            int otherIndex = -1;//是否为其他游戏分区而准备。
            for (int i = 0; i < games.size(); i++) {
                GameInfo game = games.get(i);
                if ("1".equals(game.getPlayFlag())) {
                    needShowCategory = true;
                } else {
                    otherIndex = i;//记录非最近在玩游戏的开始坐标，为加进列表list构建基础。
                    break;
                }
            }

            //进行不同情形的排列gameList装填逻辑；分有无最近在玩，又在有无其他游戏之间选择不用构建栏目。
            if (needShowCategory) {
                gameList.add(new GameInfo(recentPlayingLabel));
            }

            if (otherIndex != -1) {
                gameList.addAll(games.subList(0, otherIndex));//把最近的游戏本身加进去
                if (needShowCategory) {
                    gameList.add(new GameInfo(otherGamesLabel));
                }
                gameList.addAll(games.subList(otherIndex, games.size()));
            } else {
                gameList.addAll(games);
            }
            adapter.setItems(gameList);
        }

    }

    /**
     * API 21 and above opens the app's notification page using package and uid extras; API 19
     * falls back to the app details page; older versions do nothing.
     */
    private void openNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * The back button also goes through here, so a push-originated visit always returns to
     * MainActivity, whose CLEAR_TOP flag removes activities above an existing instance.
     */
    @Override
    public void finish() {
        super.finish();
        if (!TextUtils.isEmpty(referType)) {
            switch (referType) {
                case "push_push_msg":
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("pingback_refer_type_intent_key", referType);
                    startActivity(intent);
                    break;
            }
        }

    }
}
