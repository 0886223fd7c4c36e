/*
 * Builds the gift center: games and their gifts are fetched from the server and arranged as
 * GiftGroup rows for an expandable GiftCenterAdapter. When the leading games carry play flag "1",
 * they go under a recent header with layouts chosen by gift count, followed by a divider and an
 * other-games section. Otherwise every game that has gifts gets a plain expandable group. A
 * receiver for action_notify_parent_changed, registered in onCreate and unregistered in onDestroy,
 * raises one gift's allotCount at the given parent and child positions. Adapter state is saved in
 * onSaveInstanceState and kept in adapterState until the adapter built from loaded data can
 * restore it.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameGift;
import com.evrovan.yhgamebox.pojo.GameGiftList;
import com.evrovan.yhgamebox.pojo.Gift;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.giftcenter.ExpandableAdapter;
import com.evrovan.yhgamebox.ui.giftcenter.GiftCenterAdapter;
import com.evrovan.yhgamebox.ui.giftcenter.GiftGroup;
import com.evrovan.yhgamebox.ui.giftcenter.GiftSlot;
import com.evrovan.yhgamebox.ui.giftcenter.ParentGameGift;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 礼包中心Fragment
 */
public class TabGiftsCenterFragment extends RxFragment {
    private static final String TAG = "TabGiftsCenterFragment";

    private View rootView;
    private RecyclerView recyclerView;
    private TextView noNetTips;
    private TextView noDataTips;
    private GiftCenterAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Groups last handed to an adapter. showGifts replaces it with a new list, and the click
     * listener indexes into it by position.
     */
    private List<GiftGroup> gameItems;
    /**
     * Bundle from onViewStateRestored, held until showGifts builds the adapter for loaded data and
     * then cleared, so it is applied to that adapter only once.
     */
    private Bundle adapterState;

    /**
     * Non-null from registration in onCreate until unregistration in onDestroy; the null check
     * there keeps a second unregister from running.
     */
    private BroadcastReceiver giftReceiver;

    public TabGiftsCenterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 注册礼包领取广播接收器 */
        registerGiftReceiver();
    }

    /**
     * 注册广播接收器
     */
    private void registerGiftReceiver() {
        giftReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                // Both extras must be present. Their -1 defaults are then rejected by the range
                // checks below, so a broadcast without valid positions changes nothing.
                if (!intent.hasExtra("intent_key_gift_center_parent_pos")
                        || !intent.hasExtra("intent_key_gift_center_child_pos")) {
                    return;
                }

                int parentPos = intent.getIntExtra("intent_key_gift_center_parent_pos", -1);
                int childPos = intent.getIntExtra("intent_key_gift_center_child_pos", -1);
                // 刷新对应Group及Child
                if (adapter != null && adapter.getGroups() != null && adapter.getGroups().size() > 0
                        && parentPos >= 0 && parentPos < adapter.getGroups().size()) {
                    // Reached only when the adapter exists and parentPos indexes one of its
                    // current groups; childPos is checked against that group's children next.
                    GiftGroup group = adapter.getGroups().get(parentPos);
                    if (group != null) {
                        List<GiftSlot> giftSlots = group.getChildItems();
                        if (giftSlots != null && giftSlots.size() > 0
                                && childPos >= 0 && childPos < giftSlots.size()) {
                            GiftSlot giftSlot = giftSlots.get(childPos);
                            if (giftSlot != null && giftSlot.getGift() != null) {
                                Gift gt = giftSlot.getGift();
                                // Increments the gift's allotCount in place, for example from 4 to
                                // 5, then notifies the adapter about both the group row and that
                                // child row.
                                gt.setAllotCount(gt.getAllotCount() + 1);
                                adapter.notifyParentChanged(parentPos);
                                adapter.notifyChildChanged(parentPos, childPos);
                            }
                        }
                    }

                }
            }
        };

        // Registered on the activity in onCreate, so broadcasts arrive whether or not this
        // fragment's view currently exists; the matching unregister happens in onDestroy.
        getActivity().registerReceiver(giftReceiver,
                new IntentFilter("action_notify_parent_changed"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_gifts_center, container, false);
        }
        // Runs on every onCreateView even when rootView is reused, so the views are rebound and a
        // fresh request is sent each time.
        initViews();
        loadGifts();

        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // 列表形式布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped immediately; without a connection only a busy-network
                // toast is shown and no request is sent.
                refreshLayout.setRefreshing(false);
                if (!NetStatusReceiver.isConnected()) {
                    ToastUtils.makeToast(getActivity(),
                            getResources().getString(R.string.string_http_data_busy),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                loadGifts();
            }
        });

        // An empty list and adapter are attached first so the RecyclerView has an adapter before
        // data arrives; showGifts later attaches a new adapter built on the loaded groups.
        gameItems = new ArrayList<>();
        adapter = new GiftCenterAdapter(getActivity(), this, gameItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnGiftItemClickListener(new ExpandableAdapter.OnGiftItemClickListener() {
            @Override
            @UiThread
            public void onItemClick(int position) {
                GiftGroup group = gameItems.get(position);
                ToastUtils.makeToast(getActivity(), "pos=" + position, Toast.LENGTH_SHORT).show();

            }

            @Override
            @UiThread
            public void onItemLongClick(int position) {
                GiftGroup group = gameItems.get(position);
                ToastUtils.makeToast(getActivity(), "pos=" + position, Toast.LENGTH_SHORT).show();
            }
        });

        noNetTips = (TextView) rootView.findViewById(R.id.no_net_tips);
        noDataTips = (TextView) rootView.findViewById(R.id.no_data_tips);
    }

    private void loadGifts() {
        LifecycleTransformer<DataInfo<GameGiftList>> transformer = bindUntilEvent(FragmentEvent.DESTROY);
        GameApiClient.getInstance().getGameGiftList(transformer, "1", "99", new NetworkSubscriber<DataInfo<GameGiftList>>() {
            @Override
            public void onNext(DataInfo<GameGiftList> gameGiftListDataInfo) {
                handleGiftList(gameGiftListDataInfo);
            }

            @Override
            public void onError(Throwable e) {
                noNetTips.setVisibility(View.VISIBLE);
            }

            /**
             * 处理礼包列表
             * @param dataInfo 服务端返回的JSON实体类
             */
            public void handleGiftList(DataInfo<GameGiftList> dataInfo) {
                // The network tip is hidden on any reply before the data is checked; an empty
                // reply shows the no-data tip and leaves the previous adapter and groups in place.
                noNetTips.setVisibility(View.GONE);
                // The game list is nested two levels deep, a DataInfo holding a GameGiftList
                // holding the list; a null at any level or an empty list counts as no data.
                if (dataInfo == null || dataInfo.getDatas() == null
                        || dataInfo.getDatas().getDatas() == null
                        || dataInfo.getDatas().getDatas().size() <= 0) {
                    noDataTips.setVisibility(View.VISIBLE);
                    return;
                } else {
                    noDataTips.setVisibility(View.GONE);
                }

                // 当返回正确数据时，取出游戏礼包列表
                List<GameGift> gameGiftList = dataInfo.getDatas().getDatas();

                showGifts(gameGiftList);
            }
        });
    }

    // 读取json数据文件
    private List<GameGift> loadRecentGifts() {
        String json = ApkInstaller.readFile("has_recent.json");
        Gson gson = new Gson();
        Type entityType = new TypeToken<DataInfo<GameGiftList>>() {
        }.getType();
        DataInfo<GameGiftList> dataInfo = gson.fromJson(json, entityType);

        return dataInfo.getDatas().getDatas();
    }

    private void showGifts(List<GameGift> gameGiftList) {
        // 显示 礼包中心 列表
        gameItems = new ArrayList<>();
        // 最近玩过的游戏排在前面，找出第一个其他游戏的索引
        int recentIndex = -1;
        boolean hasRecent = false;
        // Scans for the first game whose play flag is not "1". recentIndex becomes its index, or
        // stays -1 when all flags are "1", and hasRecent is true only if game 0 has the flag.
        // Flags 1,1,0,1 give recentIndex 2 and hasRecent true, so the last game is placed among
        // the other games, not the recent ones.
        for (int i = 0; i < gameGiftList.size(); i++) {
            if (!"1".equals(gameGiftList.get(i).getPlayFlag())) {
                recentIndex = i;
                break;
            }
            hasRecent = true;
        }

        // With no leading recent game, every game with at least one gift becomes a
        // parent_item_game group with one GiftSlot child per gift; games without gifts add
        // nothing.
        if (!hasRecent) {
            // 没有最近玩过 直接显示所有的游戏
            for (int i = 0; i < gameGiftList.size(); i++) {
                GameGift gameGift = gameGiftList.get(i);
                List<GiftSlot> giftSlots = null;
                // 礼包数组中有至少一项
                if (gameGift.getGiftList() != null && gameGift.getGiftList().size() > 0) {
                    List<Gift> giftList = gameGift.getGiftList();
                    // 新建对应礼包子项列表
                    giftSlots = new ArrayList<>();
                    // 数据解析
                    for (Gift gt : giftList) {
                        gt.setGameId(gameGift.getId());
                        gt.setGameUrl(gameGift.getGameUrl());
                        giftSlots.add(new GiftSlot(R.layout.child_item_gift, gt));
                    }
                } else {
                    continue;
                }
                // 游戏项及其礼包子项
                GiftGroup group = new GiftGroup(R.layout.parent_item_game, new ParentGameGift(gameGift, null), giftSlots);
                gameItems.add(group);
            }
        } else {
            /** 显示“最近玩过” */
            GiftGroup group = new GiftGroup(R.layout.parent_section_recent, null, null);
            gameItems.add(group);
            // 全部都是最近玩过的游戏时显示全部
            int recentCount = recentIndex < 0 ? gameGiftList.size() : recentIndex;
            for (int i = 0; i < recentCount; i++) {
                GameGift gameGift = gameGiftList.get(i);
                List<GiftSlot> giftSlots = null;
                // 礼包数组中有至少一项
                if (gameGift.getGiftList() != null && gameGift.getGiftList().size() > 0) {
                    // Recent games are laid out by gift count. One gift gives a game-and-gift row.
                    // Two gifts give a game-and-gift row followed by a gift-only row. Three or
                    // more give the game-and-gift row for gift 0 plus a more-gift group whose
                    // children are the remaining gifts, so 4 gifts give one row and a group of 3
                    // children.
                    int giftCounts = gameGift.getGiftList().size();
                    List<Gift> giftList = gameGift.getGiftList();
                    /**
                     * 总共有三种分支情况
                     * 1. 礼包数组只有一项
                     * 2. 礼包数组有两项
                     * 3. 礼包数组多于两项
                     */
                    if (giftCounts == 1) {
                        // 数据解析
                        giftList.get(0).setGameId(gameGift.getId());
                        giftList.get(0).setGameUrl(gameGift.getGameUrl());
                        group = new GiftGroup(R.layout.parent_item_game_and_gift, new ParentGameGift(gameGift, giftList.get(0)), null);
                        gameItems.add(group);
                    } else if (giftCounts == 2) {
                        // 数据解析
                        giftList.get(0).setGameId(gameGift.getId());
                        giftList.get(0).setGameUrl(gameGift.getGameUrl());
                        giftList.get(1).setGameId(gameGift.getId());
                        giftList.get(1).setGameUrl(gameGift.getGameUrl());
                        group = new GiftGroup(R.layout.parent_item_game_and_gift, new ParentGameGift(gameGift, giftList.get(0)), null);
                        gameItems.add(group);
                        group = new GiftGroup(R.layout.parent_item_gift, new ParentGameGift(gameGift, giftList.get(1)), null);
                        gameItems.add(group);
                    } else {
                        giftList.get(0).setGameId(gameGift.getId());
                        giftList.get(0).setGameUrl(gameGift.getGameUrl());
                        group = new GiftGroup(R.layout.parent_item_game_and_gift, new ParentGameGift(gameGift, giftList.get(0)), null);
                        gameItems.add(group);
                        giftSlots = new ArrayList<>();
                        for (int gm = 1; gm < giftCounts; gm++) {
                            // Starts at 1 because gift 0 is already shown in the game-and-gift row
                            // above.
                            giftList.get(gm).setGameId(gameGift.getId());
                            giftList.get(gm).setGameUrl(gameGift.getGameUrl());
                            giftSlots.add(new GiftSlot(R.layout.child_item_gift, giftList.get(gm)));
                        }
                        group = new GiftGroup(R.layout.parent_item_more_gift, null, giftSlots);
                        gameItems.add(group);
                    }

                } else {
                    continue;
                }
            }

            /** 显示“其他游戏” */
            if (recentIndex > -1 && recentIndex < gameGiftList.size()) {
                // 显示“其他游戏”分割线
                group = new GiftGroup(R.layout.parent_section_divider, null, null);
                // The divider and the other-games header are added only when a non-recent game
                // exists, meaning recentIndex is a valid index into the list.
                gameItems.add(group);
                // 显示“其他游戏”
                group = new GiftGroup(R.layout.parent_section_other_games, null, null);
                gameItems.add(group);
                // 其他礼包
                for (int i = recentIndex; i < gameGiftList.size(); i++) {
                    // Games from recentIndex to the end use the same parent-plus-children layout
                    // as the no-recent branch, including any later game whose flag is "1" again;
                    // games without gifts are skipped.
                    GameGift gameGift = gameGiftList.get(i);
                    List<GiftSlot> giftSlots = null;
                    // 礼包数组中有至少一项
                    if (gameGift.getGiftList() != null && gameGift.getGiftList().size() > 0) {
                        List<Gift> giftList = gameGift.getGiftList();

                        // 新建对应礼包子项列表
                        giftSlots = new ArrayList<>();
                        for (Gift gt : giftList) {
                            gt.setGameId(gameGift.getId());
                            gt.setGameUrl(gameGift.getGameUrl());
                            giftSlots.add(new GiftSlot(R.layout.child_item_gift, gt));
                        }

                    } else {
                        continue;
                    }
                    // 游戏项及其礼包子项
                    group = new GiftGroup(R.layout.parent_item_game, new ParentGameGift(gameGift, null), giftSlots);
                    gameItems.add(group);
                }
            }

        }

        // A new adapter is built on the fresh list and attached. A pending adapterState is applied
        // to it once and then dropped, so later reloads begin from the new adapter's default
        // state.
        adapter = new GiftCenterAdapter(getActivity(), this, gameItems);
        recyclerView.setAdapter(adapter);
        if (adapterState != null) {
            adapter.restoreState(adapterState);
            adapterState = null;
        }
    }

    /**
     * 页面状态存储
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is null only before initViews has run; in that case nothing beyond the
        // superclass state is saved.
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    /**
     * 页面状态恢复
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is stored even if null. It is applied at once to the placeholder adapter from
        // initViews, and again to the adapter that showGifts builds once the data has loaded.
        adapterState = savedInstanceState;
        if (adapter != null) {
            adapter.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterGiftReceiver();
    }

    /**
     * 注销广播接收器
     */
    private void unregisterGiftReceiver() {
        if (giftReceiver != null) {
            // Uses getActivity(), so it runs while the fragment is still attached in onDestroy;
            // the field is reset afterwards so repeated calls do nothing.
            getActivity().unregisterReceiver(giftReceiver);
            giftReceiver = null;
        }
    }

}
