package com.evrovan.yhgamebox.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.core.BusProvider;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.ui.activity.DownloadCenterActivity;
import com.evrovan.yhgamebox.ui.activity.FavorityActivity;
import com.evrovan.yhgamebox.ui.activity.GiftActivity;
import com.evrovan.yhgamebox.ui.activity.LoginActivity2;
import com.evrovan.yhgamebox.ui.activity.MsgListActivity;
import com.evrovan.yhgamebox.ui.activity.PlayHistoryActivity;
import com.evrovan.yhgamebox.ui.activity.SettingActivity;
import com.evrovan.yhgamebox.ui.adapter.ContextRecyclerAdapter;
import com.evrovan.yhgamebox.ui.adapter.RecentPlayedAdapter;
import com.evrovan.yhgamebox.ui.view.SettingItemView;
import com.evrovan.yhgamebox.utils.BroadcastUtils;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.PreferenceUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 个人中心
 */
public class MineFragment extends RxFragment implements View.OnClickListener {
    public static final String TAG = "i";
    private View rootView;
    // 最近玩过列表
    private RecentPlayedAdapter historyAdapter;
    private RecyclerView recentPlayedRecycler;
    // 头像
    private ImageView headImage;
    // 用户名称
    private TextView userNameText;
    // Uid
    private TextView uidText;
    // 用户登录
    private ImageView loginImage;
    // 最近玩过更多
    private SettingItemView recentPlayedItem;
    // 我的收藏
    private SettingItemView myFavItem;
    // 我的礼包
    private SettingItemView myGiftsItem;
    // 下载中心
    private SettingItemView downloadCenterItem;
    // 消息通知
    private SettingItemView msgNotificationItem;
    // 设置
    private SettingItemView settingItem;

    // 新消息到达、红点消失通知
    private BroadcastReceiver statusReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bus registration lasts from onCreate to onDestroy, so events can arrive while no
        // view exists. setLoginStatus checks rootView for that case.
        BusProvider.getBus().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews();
        return rootView;
    }

    /**
     * This runs on every onStart, so each return to this screen reloads history and UID and may
     * re-upload the profile.
     */
    private void refreshAll() {
        loadHistory();
        emptyHook();
        loadUid();
        uploadUserInfoIfDue();
    }
    private void emptyHook() {

    }
    // loadUid
    private void loadUid() {
        // When offline this is skipped, and the UID text keeps whatever it last showed.
        if (NetStatusReceiver.isConnected()) {

            LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
            GameApiClient.getInstance().getAppConfig(lifecycle, new NetworkSubscriber() {
                @Override
                public void onNext(Object dataInfo) {
                    onUidLoaded((DataInfo<String>) dataInfo);
                }
                @Override
                public void onError(Throwable e) {
                }
                public void onUidLoaded(DataInfo<String> dataInfo) {
                    // Only code 10000 updates the UID. Any other code, and any error, leaves the
                    // text unchanged.
                    if (dataInfo != null && 10000 == dataInfo.getCode()) {
                            uidText.setText("UID:" + dataInfo.getDatas());
                    }
                }
            });
        }
    }
    private void initViews() {
        headImage = rootView.findViewById(R.id.iv_header_img);
        userNameText = rootView.findViewById(R.id.tv_user_name);
        loginImage = rootView.findViewById(R.id.iv_login);
        uidText = rootView.findViewById(R.id.tv_uid);

        recentPlayedItem = rootView.findViewById(R.id.siv_recent_played);
        recentPlayedItem.setDescriptionText("更多");
        historyAdapter = new RecentPlayedAdapter(getActivity());
        historyAdapter.setOnItemClickListener(new ContextRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<GameInfo> games = historyAdapter.getItems();
                // A null entry at a valid position opens the full history screen instead of a
                // game.
                if (games != null && position >= 0 && position < games.size()) {
                    GameInfo info = games.get(position);
                    if (info != null) {
                        PingBackReporter.getInstance().reportGameEvent("minegamehistorygame", info);
                        // Games with a package detail open their detail page. Others go through
                        // openGameSmart. Both report the same event name.
                        if (!TextUtils.isEmpty(info.getPkgDetail())) {
                            GameNavigationUtils.openGameDetail("minegamehistorygame", view.getContext(), info);
                        } else {
                            GameNavigationUtils.openGameSmart("minegamehistorygame", view.getContext(), info);
                        }
                    }else {
                        Intent intent = new Intent(view.getContext(), PlayHistoryActivity.class);
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });
        recentPlayedRecycler = rootView.findViewById(R.id.recent_played_recyclerView);
        // Stays hidden until showRecentPlayed has at least one game to show.
        recentPlayedRecycler.setVisibility(View.GONE);
        recentPlayedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recentPlayedRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recentPlayedRecycler.setAdapter(historyAdapter);

        myFavItem = rootView.findViewById(R.id.siv_my_fav);
        myGiftsItem = rootView.findViewById(R.id.siv_my_gifts);
        msgNotificationItem = rootView.findViewById(R.id.siv_msg_notification);
        downloadCenterItem = rootView.findViewById(R.id.siv_download_center);
        // When this state is 0, showRecentPlayed also drops every game that has a package detail.
        if(AppConstants.mobileGameShowState == 0) {
            //下载中心隐藏
            downloadCenterItem.setVisibility(View.GONE);
        }
        settingItem = rootView.findViewById(R.id.siv_setting);

        loginImage.setOnClickListener(this);
        recentPlayedItem.setOnClickListener(this);
        myFavItem.setOnClickListener(this);
        myGiftsItem.setOnClickListener(this);
        downloadCenterItem.setOnClickListener(this);
        msgNotificationItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);

        updateUserHeader();

        updateUnreadMsgDot();

        // This receiver is registered on the host activity and must be unregistered there in
        // onDestroyView.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Actions other than the two below are ignored.
                    switch (intent.getAction()) {
                        case "action_notify_new_msg_arrived":
                            updateUnreadMsgDot();
                            break;
                        case "action_notify_red_node_disappear":
                            if (msgNotificationItem != null) {
                                msgNotificationItem.setTipVisible(false);
                            }
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_notify_new_msg_arrived");
        filter.addAction("action_notify_red_node_disappear");
        getActivity().registerReceiver(statusReceiver, new IntentFilter(filter));
    }

    private void updateUnreadMsgDot() {
        // The dot shows only for a Boolean true. Any other result, or an error, hides it.
        DbManager.getInstance().isHaveUnreadPushMsg(new DbManager.Callback(){
            @Override
            public void onOK(Object o) {
                if (o instanceof Boolean) {
                    msgNotificationItem.setTipVisible(((Boolean)o).booleanValue());
                }else {
                    msgNotificationItem.setTipVisible(false);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                msgNotificationItem.setTipVisible(false);
            }
        }) ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login:
                PingBackReporter.getInstance().reportEvent("minelogin");
                startActivity(new Intent(getActivity(), LoginActivity2.class));
                break;
            case R.id.siv_recent_played:
                PingBackReporter.getInstance().reportEvent("minegamehistory");
                Intent intent = new Intent(getActivity(), PlayHistoryActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.siv_my_gifts:
                PingBackReporter.getInstance().reportEvent("minemygifts");
                startActivity(new Intent(getActivity(), GiftActivity.class));
                break;
            case R.id.siv_my_fav:
                PingBackReporter.getInstance().reportEvent("minemyfav");
                startActivity(new Intent(getActivity(), FavorityActivity.class));
                break;
            case R.id.siv_download_center:
                PingBackReporter.getInstance().reportEvent("downloadcenter");
                startActivity(new Intent(getActivity(), DownloadCenterActivity.class));
                break;
            case R.id.siv_msg_notification:
                // This broadcast also reaches this fragment's own receiver, which clears the dot
                // before the list opens.
                BroadcastUtils.sendRedNodeDisappear(getActivity());
                PingBackReporter.getInstance().reportEvent("msgnotification");
                startActivity(new Intent(getActivity(), MsgListActivity.class));
                break;
            case R.id.siv_setting:
                PingBackReporter.getInstance().reportEvent("minesetting");
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshAll();
    }
    private void loadHistory() {
        LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        // Asks for page "1" of 12 history games. A successful response is cached to a file, and a
        // failed request falls back to that file.
        GameApiClient.getInstance().searchGamesWithLifecycle(lifecycle,"history", String.valueOf("1"), String.valueOf("12"), new NetworkSubscriber() {
            @Override
            public void onNext(Object dataInfo) {
                onHistoryLoaded((DataInfo<SearchResult>) dataInfo);
            }
            @Override
            public void onError(Throwable e) {
                // If the adapter already shows games they are kept. The cached file is read only
                // when the list is empty.
                if (historyAdapter != null && historyAdapter.getItemCount() > 0) {
                    return;
                }
                String strResult = FileUtils.readText(FileUtils.getRecentPlayedPath());
                DataInfo<SearchResult> dataInfo = null;
                if (!TextUtils.isEmpty(strResult)) {
                    dataInfo = new Gson().fromJson(strResult, new TypeToken<DataInfo<SearchResult>>() {
                    }.getType());
                    showRecentPlayed(dataInfo);
                }
            }
            public void onHistoryLoaded(final DataInfo<SearchResult> searchResultDataInfo) {
                // This call can remove games from the response list itself. Because the cache is
                // written after it, the file also lacks the removed games.
                showRecentPlayed(searchResultDataInfo);
                if (searchResultDataInfo != null) {
                    // The cache file is written off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.writeText(FileUtils.getRecentPlayedPath(), new Gson().toJson(searchResultDataInfo),false);
                        }
                    }).start();
                }
            }
        });
    }

    private void showRecentPlayed(DataInfo<SearchResult> dataInfo) {
        if (dataInfo != null && dataInfo.getDatas() != null&&dataInfo.getDatas().getDatas()!=null) {

            List<GameInfo> games = dataInfo.getDatas().getDatas();
            // Games are removed in place from the response's own list, not from a copy.
            if(AppConstants.mobileGameShowState == 0) {
                //下载中心没有显示,刷选出PC游戏
                Iterator<GameInfo> iterator = games.size() > 0 ? games.iterator():null;
                if(iterator!=null){
                    while (iterator != null && iterator.hasNext()) {
                        GameInfo gameInfo = iterator.next();
                        if (!TextUtils.isEmpty(gameInfo.getPkgDetail())) {
                            iterator.remove();
                        }
                    }
                }
            }

            // Visibility follows the count left after filtering. An empty or missing result hides
            // the row and clears the adapter.
            if(games.size()>0) {
                recentPlayedRecycler.setVisibility(View.VISIBLE);
                historyAdapter.setItems(dataInfo.getDatas().getDatas());
            }else {
                recentPlayedRecycler.setVisibility(View.GONE);
                historyAdapter.setItems(new ArrayList());
            }
        } else {
            recentPlayedRecycler.setVisibility(View.GONE);
            historyAdapter.setItems(new ArrayList());
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initViews.
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    private void updateUserHeader() {
        // When logged in, the avatar loads through Glide and the login button is hidden. When
        // logged out, a stored account name is still shown if an account exists.
        if (AccountManager.getInstance().isLoggedIn()) {
            Account account = AccountManager.getInstance().getAccount();
            userNameText.setText(account.getUserName());
            String headUrl = account.getHeadUrl();
            RequestOptions requestOptions = RequestOptions.errorOf(R.drawable.avatar).circleCrop();
            Glide.with(GameBoxApp.getInstance())
                    .load(headUrl)
                    .apply(requestOptions)
                    .into(headImage);
            loginImage.setVisibility(View.GONE);
        } else {
            Account account = AccountManager.getInstance().getAccount();
            if(account!=null) {
                userNameText.setText(account.getUserName());
            }
            headImage.setImageResource(R.drawable.ic_header);
            loginImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uploads at most once per window longer than 12 whole hours. Hours are truncated, so with a
     * last upload at 10:00, 22:59 gives 12 and skips, while 23:00 gives 13 and uploads. A stored 0
     * means it has never run. The time is recorded even when logged out, although uploadUserInfo
     * sends nothing then.
     */
    public void uploadUserInfoIfDue() {
        long lastUploadTimeMills = PreferenceUtils.getLong("last_upload_userinfo", 0);
        long curTime = System.currentTimeMillis();
        if (lastUploadTimeMills == 0) {
            uploadUserInfo();
            PreferenceUtils.putLong("last_upload_userinfo", curTime);
        } else {
            long hours = ((curTime - lastUploadTimeMills) / 1000) / 60 / 60;
            if (hours > 12) {
                uploadUserInfo();
                PreferenceUtils.putLong("last_upload_userinfo", curTime);
            }
        }
    }

    public void uploadUserInfo() {
        // Does nothing when logged out. The server response is ignored.
        if (AccountManager.getInstance().isLoggedIn()) {
            Account account = AccountManager.getInstance().getAccount();
            String headUrl = account.getHeadUrl();
            String userName = account.getUserName();
            LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
            GameApiClient.getInstance().updateProfile(lifecycle, userName, headUrl, new NetworkSubscriber() {
                @Override
                public void onNext(Object dataInfo) {
                    onUploaded((DataInfo<String>) dataInfo);
                }
                @Override
                public void onError(Throwable e) {
                }
                public void onUploaded(DataInfo<String> dataInfo) {
                }
            });
        }
    }

    /**
     * Runs on the main thread for "tag_login_status". Logging in also pushes the profile, while
     * logging out only refreshes the header and UID.
     */
    @Subscribe(tags = {
            @Tag("tag_login_status")
    }, thread = EventThread.MAIN_THREAD)
    public void setLoginStatus(Boolean status) {
        // 视图未创建时，不处理
        if (rootView == null) {
            return;
        }
        if (status) {
            updateUserHeader();
            loadUid();
            uploadUserInfo();
        } else {
            updateUserHeader();
            loadUid();
        }
    }
}
