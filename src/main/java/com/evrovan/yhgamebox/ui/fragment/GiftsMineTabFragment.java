/*
 * Shows the user's game gifts as a flat vertical list where each game row is followed by one row
 * per gift it holds. onCreateView binds the views and starts a network fetch. The reply is
 * validated, and showGifts flattens it into the gifts field that the adapter displays.
 * Pull-to-refresh repeats the fetch only when NetStatusReceiver reports a connection. onClick, for
 * the view with id tv_clear_my_gifts, asks the server to clear all gifts and empties the local
 * list only when the reply reports success. Both requests are bound to the fragment's DESTROY
 * event.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.evrovan.yhgamebox.ui.adapter.MyGiftsAdapter;
import com.evrovan.yhgamebox.ui.giftcenter.ParentGameGift;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 我的礼包Fragment
 */
public class GiftsMineTabFragment extends RxFragment implements View.OnClickListener{
    private static final String TAG = "TabGiftsMineFragment";
    private View rootView;
    private TextView noNetTips;
    private TextView noDataTips;
    private RecyclerView recyclerView;
    private MyGiftsAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Flattened rows last built by showGifts; stays null until the first non-empty reply arrives,
     * and onClick reads it to decide whether there is anything to clear.
     */
    private List<ParentGameGift> gifts;

    public GiftsMineTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_gifts_mine, container, false);
        }
        // Runs on every onCreateView, even when rootView was kept from an earlier pass, so the
        // views are looked up again, a new adapter is attached and a fresh request is sent each
        // time.
        initViews();
        loadMyGifts();

        return rootView;
    }

    /**
     * 获取我的礼包
     */
    private void loadMyGifts() {
        // Binding to DESTROY ends the subscription when the fragment is destroyed, so the
        // callbacks below stop reaching the views after that point.
        final LifecycleTransformer<DataInfo<ArrayList<GameGift>>> transformer = bindUntilEvent(FragmentEvent.DESTROY);
        GameApiClient.getInstance().getGameGifts(transformer, new NetworkSubscriber<DataInfo<ArrayList<GameGift>>>() {
            @Override
            public void onNext(DataInfo<ArrayList<GameGift>> arrayListDataInfo) {
                handleGifts(arrayListDataInfo);
            }

            @Override
            public void onError(Throwable e) {
                // Any failure only shows the no-network tip; the no-data tip and the rows already
                // in the adapter are left as they were.
                noNetTips.setVisibility(View.VISIBLE);
            }

            /**
             * 处理经JSON字符串解析后的可用数据
             *
             * @param dataInfo JSON解析后的实体类
             */
            public void handleGifts(DataInfo<ArrayList<GameGift>> dataInfo) {
                // A null reply, a null list and an empty list all count as no data: the network
                // tip is hidden, the no-data tip is shown, and the adapter keeps whatever rows it
                // already held.
                if (dataInfo == null || dataInfo.getDatas() == null || dataInfo.getDatas().size() <= 0) {
                    // 未找到数据
                    noNetTips.setVisibility(View.GONE);
                    noDataTips.setVisibility(View.VISIBLE);
                    return;
                }
                // 当返回正确数据时，取出游戏礼包列表
                List<GameGift> gameGiftList = dataInfo.getDatas();
                // Rows are rebuilt before both tips are hidden, so a successful reply after an
                // earlier failure clears the no-network tip.
                showGifts(gameGiftList);
                noNetTips.setVisibility(View.GONE);
                noDataTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 读取预设json文件
     */
    private List<GameGift> loadRecentGifts() {
        String json = ApkInstaller.readFile("has_recent.json");
        Gson gson = new Gson();
        Type entityType = new TypeToken<DataInfo<GameGiftList>>() {
        }.getType();
        DataInfo<GameGiftList> dataInfo = gson.fromJson(json, entityType);
        return dataInfo.getDatas().getDatas();
    }

    /**
     * Each call creates and attaches a new MyGiftsAdapter, so the adapter field always refers to
     * the one attached by the latest onCreateView.
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // 列表形式布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyGiftsAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        noNetTips = (TextView) rootView.findViewById(R.id.no_net_tips);
        noDataTips = (TextView) rootView.findViewById(R.id.no_data_tips);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when the request finishes; without a
                // connection only a busy-network toast is shown and no request is sent.
                refreshLayout.setRefreshing(false);
                if (!NetStatusReceiver.isConnected()) {
                    ToastUtils.makeToast(getActivity(),
                            getResources().getString(R.string.string_http_data_busy),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                loadMyGifts();
            }
        });
    }

    /**
     * 显示用户礼包
     * @param gameGiftList 用户的游戏礼包列表
     */
    private void showGifts(List<GameGift> gameGiftList) {
        // 显示“我的礼包”列表
        gifts = new ArrayList<>();
        // child数据项
        List<Gift> childDataItems;
        // Each game adds one parent row with a null gift, then one row per gift paired with the
        // same game. For example, game A with 2 gifts and game B with none give the rows A,
        // A+gift1, A+gift2, B.
        for (int i = 0; i < gameGiftList.size(); i++) {
            GameGift gifitem = gameGiftList.get(i);
            // 主游戏项
            gifts.add(new ParentGameGift(gifitem, null));

            // 子游戏项
            childDataItems = gifitem.getGiftList();
            // 子游戏列表为空时跳过
            if (childDataItems == null || childDataItems.size() <= 0) {
                continue;
            }
            // Parent项中设置礼包数量
            ParentGameGift parentGifitem;
            // The last entry is the parent row just added for this game, so the count is set on
            // the right parent before its children follow.
            parentGifitem = gifts.get(gifts.size() - 1);
            parentGifitem.setGiftCategoryCount(childDataItems.size());
            // 依次添加子游戏项
            for (int j = 0; j < childDataItems.size(); j++) {
                Gift childGift = childDataItems.get(j);
                // Writes the game's id and url onto each gift object itself, so the objects inside
                // gameGiftList are changed as well.
                childGift.setGameId(gifitem.getId());
                childGift.setGameUrl(gifitem.getGameUrl());
                // 添加子游戏项
                gifts.add(new ParentGameGift(gifitem, childGift));
            }
        }

        adapter.setItems(gifts);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_clear_my_gifts:
                // The clear request is sent only when the last built list has rows; a list that is
                // null because nothing was loaded, or an empty one, shows the nothing-to-clear
                // toast instead.
                if (gifts != null && gifts.size() > 0) {
                    clearGifts();
                } else {
                    ToastUtils.makeToast(getActivity(),
                            getResources().getString(R.string.no_gifts_to_clear_tip),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 清空我的礼包
     */
    private void clearGifts() {
        // Bound to DESTROY in the same way as the load request.
        final LifecycleTransformer<DataInfo<Boolean>> transformer = bindUntilEvent(FragmentEvent.DESTROY);
        GameApiClient.getInstance().receiveAllGifts(transformer, new NetworkSubscriber<DataInfo<Boolean>>() {
            @Override
            public void onNext(DataInfo<Boolean> booleanDataInfo) {
                handleClearResult(booleanDataInfo);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.makeToast(getActivity(), "网络问题，清空失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            /**
             * 处理清空礼包返回值
             */
            public void handleClearResult(DataInfo<Boolean> booleanDataInfo) {
                // Success requires a non-null reply whose code is 10000 and whose data flag is
                // true; any other reply shows the failure toast and leaves the list unchanged.
                if (booleanDataInfo == null || 10000 != booleanDataInfo.getCode() || !booleanDataInfo.getDatas()) {
                    ToastUtils.makeToast(getActivity(), "清空失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeToast(getActivity(), "清空成功！", Toast.LENGTH_SHORT).show();

                    // 清空列表
                    adapter.clearList();
                    // The local list is emptied along with the adapter, so a later click on clear
                    // takes the nothing-to-clear branch.
                    gifts.clear();
                    noDataTips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
