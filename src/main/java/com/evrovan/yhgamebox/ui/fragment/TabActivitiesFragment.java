/*
 * Shows a paged list of activity banners in a RecyclerView, with pull-to-refresh and load-more.
 * initViews wires both gestures and loads the first page. loadData fetches a page of 10 items,
 * keeps only valid type-1 BigPicBean entries and wraps each in a BigPicModule. It then either
 * replaces the adapter's items or appends a page. page and totalCount are shared by the refresh,
 * load-more and response paths: refresh resets both, load-more advances page, and each non-empty
 * response sets totalCount from the server count.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.ActivityData;
import com.evrovan.yhgamebox.pojo.BigPicBean;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.ResultsBean;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BigPicModule;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */

public class TabActivitiesFragment extends RxFragment {

    private static final String TAG = "TabActivitiesFragment";

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseRecyclerAdapter activitiesAdapter;

    private int page;
    private int totalCount;

    private TextView noNetTips;

    private List<BigPicBean> picList;

    private final int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and kept across view recreation, but initViews runs
        // each time. Each run creates a new adapter and issues a new first-page load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_activities, container, false);
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        activitiesAdapter = new BaseRecyclerAdapter(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when data returns. With no
                // connection, only a toast is shown and the list keeps its items.
                refreshLayout.setRefreshing(false);
                if (!NetStatusReceiver.isConnected()){
                    ToastUtils.makeToast(getActivity(), getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Load-more is re-enabled before page 1 is reloaded, so paging can resume after
                // the end of the list was reached earlier.
                activitiesAdapter.setHasMore(true);
                loadData(false);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(activitiesAdapter);
        activitiesAdapter.setLoadMoreListener(new BaseRecyclerAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Another page is requested while the adapter's item count is below the server
                // total. Otherwise addPage(null, false) tells the adapter that paging has ended.
                if (activitiesAdapter.getItemCount() < totalCount) {
                    loadData(true);
                } else {
                    activitiesAdapter.addPage(null, false);
                }
            }
        });

        noNetTips = (TextView) rootView.findViewById(R.id.no_net_tips);

        loadData(false);
    }

    /**
     * loadMore true advances page before the request, and the page is rolled back on failure.
     * false restarts at page 1 with totalCount 0.
     */
    private void loadData(final boolean loadMore){
        if (loadMore) {
            page += 1;
        } else {
            page = 1;
            totalCount = 0;
        }
        // The request is bound to the fragment's DESTROY event, so its subscriber receives nothing
        // after the fragment is destroyed.
        LifecycleTransformer lifecycleTransformer = bindUntilEvent(FragmentEvent.DESTROY);
        GameApiClient.getInstance().getActivities(lifecycleTransformer, page, pageSize, new NetworkSubscriber<DataInfo<ActivityData>>() {
            @Override
            public void onNext(DataInfo<ActivityData> dataInfo) {

                // Any response, even an empty one, hides the no-network tip.
                if (noNetTips != null) {
                    noNetTips.setVisibility(View.GONE);
                }

                // An empty or missing response clears the list on a first-page load. On
                // load-more it ends paging; totalCount stays unchanged.
                if (dataInfo == null
                        || dataInfo.getDatas() == null
                        || dataInfo.getDatas().getIndexItems() == null
                        || dataInfo.getDatas().getIndexItems().size() <= 0) {

                    if (!loadMore){
                        activitiesAdapter.setItems(new ArrayList());
                    } else {
                        activitiesAdapter.addPage(null, false);
                    }
                    return;
                }

                // totalCount takes the server's count of all items, not the size of the filtered
                // list built below.
                totalCount = dataInfo.getDatas().getCount();
                List<ResultsBean> picBeans = dataInfo.getDatas().getIndexItems();
                List list = new ArrayList<>();

                for (ResultsBean bean : picBeans) {
                    // Only entries of type 1 whose obj is a BigPicBean and whose isValid returns
                    // true become modules. A page can therefore add fewer than 10 rows, or none at
                    // all.
                    if (1 == bean.type) {
                        if (bean.obj instanceof BigPicBean) {
                            BigPicBean picBean = (BigPicBean) bean.obj;

                            if (!picBean.isValid()) {
                                continue;
                            }

                            BigPicModule module = new BigPicModule(getActivity(), "activity", picBean);

                            list.add(module);
                        }
                    }
                }

                // A page whose entries were all filtered out still calls addPage with an empty
                // list and true. On a first-page load it replaces the items with an empty list.
                if (loadMore) {
                    activitiesAdapter.addPage(list, true);
                } else {
                    activitiesAdapter.setItems(list);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A first-page failure shows the no-network tip and keeps the current items. A
                // load-more failure undoes the page advance and resets the adapter's loading
                // state, so the same page can be tried again.
                if (!loadMore && noNetTips != null) {
                    noNetTips.setVisibility(View.VISIBLE);
                }
                if (loadMore) {
                    page -= 1;
                    activitiesAdapter.resetLoading();
                }
            }
        });
    }
}
