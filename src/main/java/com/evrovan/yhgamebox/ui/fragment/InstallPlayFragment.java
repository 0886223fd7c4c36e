/*
 * Shows a pull-to-refresh list of installable games, fetched from the game API ten at a time.
 * loadData either restarts at page 1 or moves to the next page. Its subscriber turns each result
 * into list modules, drops games that can't be downloaded and installed, and lowers totalCount to
 * match. The adapter's load-more callback compares the item count with totalCount to decide
 * whether to fetch again or end paging. The fragment registers with RxBus in onCreate and
 * unregisters in onDestroy, and redraws the list when a bus tag arrives or when it becomes visible
 * while resumed.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.InstallPlayGameModule;
import com.evrovan.yhgamebox.ui.modules.InstallPlayTitleModule;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class InstallPlayFragment extends RxFragment {
    private static final String TAG = "TabInstallPlayFragment";

    private RecyclerView recyclerView;
    /**
     * Games asked for per request, also used to work out how many games the first page lacked.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Estimated count of shown games: set from the server count after the first page, lowered for
     * each game dropped on later pages, and reset to 0 on refresh.
     */
    private int totalCount;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One-based page number sent to the API.
     */
    private int pageIndex = 1;
    private BaseRecyclerAdapter adapter;
    private TextView noNetTips;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_install_play, container, false);
        }
        setupViews();
        return rootView;
    }

    private void setupViews() {
        adapter = new BaseRecyclerAdapter(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected,
                android.R.color.darker_gray);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once, and the reload runs without it.
                refreshLayout.setRefreshing(false);
                // When offline, a toast is shown and the current list stays.
                if (!NetStatusReceiver.isConnected()) {
                    ToastUtils.makeToast(getActivity(), getResources().getString(R.string.string_http_data_busy),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Turns paging back on in case an empty or last page ended it.
                adapter.setHasMore(true);
                loadData(false);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setAdapter(adapter);

        adapter.setLoadMoreListener(new BaseRecyclerAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, with totalCount 25 and 12 items another page is fetched, and once
                // the item count reaches 27 paging ends.
                if (adapter.getItemCount() < totalCount + 2) {
                    loadData(true);
                } else {
                    // The same call showData makes for an empty load-more page, which ends paging.
                    adapter.addPage(null, false);
                }
            }
        });

        noNetTips = (TextView) rootView.findViewById(R.id.no_net_tips);
        loadData(false);
    }


    private void loadData(final boolean loadMore) {

        // Load-more moves to the next page, while refresh restarts at page 1 and clears the count
        // until the first page sets it again.
        if (loadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
            totalCount = 0;
        }

        // Binding to DESTROY stops results from being delivered once the fragment is destroyed.
        com.trello.rxlifecycle.LifecycleTransformer
                transformer = bindUntilEvent(FragmentEvent.DESTROY);
        GameApiClient.getInstance().getClassifiedGames(transformer, pageIndex + "", "" + PAGE_SIZE, new NetworkSubscriber() {

            @Override
            public void onNext(Object o) {
                // Unchecked cast, so the client must deliver a DataInfo<SearchResult>.
                showData((DataInfo<SearchResult>) o);
            }

            @Override
            public void onError(Throwable e) {
                // Only a failed first-page load shows the no-network tip. A failed load-more steps
                // pageIndex back so the same page is asked for next, and clears the adapter's
                // loading state.
                if (!loadMore && null != noNetTips) {
                    noNetTips.setVisibility(View.VISIBLE);
                }
                if (loadMore) {
                    pageIndex--;
                    adapter.resetLoading();
                }
            }

            public void showData(DataInfo<SearchResult> datas) {
                // An empty page on refresh clears the list, title included. On load-more the list
                // is left as it is and paging ends.
                if (datas == null || datas.getDatas() == null || datas.getDatas().getDatas() == null || datas.getDatas().getDatas().size() <= 0) {
                    if (!loadMore) {
                        adapter.setItems(new ArrayList());
                    } else {
                        adapter.addPage(null, false);
                    }
                    return;
                }
                if (null != noNetTips) {
                    noNetTips.setVisibility(View.GONE);
                }

                List installPlayGames = new ArrayList<>();

                // Games that can't be installed are left out, so totalCount counts only games that
                // are shown.
                for (GameInfo item : datas.getDatas().getDatas()) {
                    if (item.couldDownloadAndInstall()) {
                        installPlayGames.add(new InstallPlayGameModule(getActivity(), item, "install_game"));
                    } else {
                        // On a refresh these decrements are overwritten below, because the
                        // first-page correction already covers the dropped games.
                        totalCount--;
                    }
                }

                // The loading state is cleared before the new items go in.
                adapter.resetLoading();
                if (loadMore) {
                    adapter.addPage(installPlayGames, true);
                } else {
                    // The title row goes only at the top of the first page.
                    installPlayGames.add(0, new InstallPlayTitleModule());
                    adapter.setItems(installPlayGames);

                    //第一项是标题，不算游戏；用本页缺少的游戏数修正总数
                    int needPageSize = PAGE_SIZE - (installPlayGames.size() - 1);
                    // For example, with a server count of 30 and 7 of 10 games shown, needPageSize
                    // is 3 and totalCount becomes 27. A short page is subtracted too: with a count
                    // of 4 and all 4 shown, totalCount is -2, so the next load-more ends paging
                    // because 5 is not below 0.
                    totalCount = datas.getDatas().getCount() - needPageSize;
                }
            }
        });

    }

    /**
     * The list is redrawn only if the fragment is already resumed, and onResume covers the case
     * where it becomes visible first.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            refreshList();
        } else if (!isVisibleToUser) {
            onInvisible();
        }

    }

    public void onInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            refreshList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Redraws the current items without fetching.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the main thread, and the string payload is ignored.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("tag_page_notify_data_set_changed")
            }
    )
    public void refresh(String ignore) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the subscription lasts for the fragment's
        // whole lifetime.
        RxBus.get().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

}
