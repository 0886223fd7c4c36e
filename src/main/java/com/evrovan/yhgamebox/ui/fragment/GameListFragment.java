/*
 * Shows one category's games as a paged, vertically scrolling list with pull-to-refresh and
 * load-more. The category and a type string arrive through fragment arguments and are read in
 * onCreate. Every request, whether from view creation, pull-to-refresh or load-more, goes through
 * loadData with that category, type and the shared page counter. The subscriber's callbacks feed
 * each batch into the shared LoadMoreAdapter and step the page counter back when a load-more
 * fails. The adapter is given the total and the batch size so it can tell whether more pages
 * remain.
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

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.CategoryDetailWithList;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.adapter.LoadMoreAdapter;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.modules.RecommendGameModule;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"SuspiciousMethodCalls", "ConstantConditions"})
public class GameListFragment extends RxFragment {

    private static final String TAG = GameListFragment.class.getSimpleName();
    private static final String ARG_GAME_CATEGORY = "arg_game_category";
    private static final String ARG_TYPE = "arg_type";
    // Null when no arguments were given; loadData then returns at once, so the list stays empty.
    private CategoryItemData category;
    private String type;
    private View rootView;
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noNetTips;

    // One-based page counter shared by all three load paths: reset to 1 for a fresh load, advanced
    // before a load-more, and stepped back if that load-more fails.
    private int page = 1;
    private int pageSize = 20;
    // Total item count from the latest response, handed to the adapter to judge whether more pages
    // exist.
    private int total;

    // Both values go into the arguments Bundle rather than fields so they survive the system
    // recreating the fragment; the category therefore has to be Serializable.
    public static GameListFragment newInstance(CategoryItemData category, String type) {
        GameListFragment fragment = new GameListFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_GAME_CATEGORY, category);
        b.putString(ARG_TYPE, type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = (CategoryItemData) getArguments().getSerializable(ARG_GAME_CATEGORY);
            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so views and adapter are built only once,
        // but the first page is reloaded on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.game_list_fragment, container, false);
            initViews();
        }

        page = 1;
        loadData(page, pageSize, false);
        return rootView;
    }

    private void initViews() {
        adapter = new LoadMoreAdapter(true);
        adapter.setLoadMoreListener(new BaseRecyclerAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When offline the adapter's loading state is released at once so load-more can
                // fire again later; the page counter is left unchanged.
                if (!NetStatusReceiver.isConnected()) {
                    ToastUtils.makeToast(getActivity(), getResources().getString(
                            R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                    adapter.resetLoadingState();
                    return;
                }

                // The page is advanced before the request and onError steps it back, so a failed
                // page 3 leaves page at 2 and the next attempt asks for 3 again.
                page++;
                loadData(page, pageSize, true);
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected,
                android.R.color.darker_gray
        );
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when data arrives, so no progress is
                // shown during the reload.
                refreshLayout.setRefreshing(false);
                if (!NetStatusReceiver.isConnected()) {
                    ToastUtils.makeToast(getActivity(), getResources().getString(
                            R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Restarts from page 1 with isLoadMore false, so the reply is handled as a first
                // page.
                page = 1;
                loadData(page, pageSize, false);
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        noNetTips = (TextView) rootView.findViewById(R.id.no_net_tips);
    }

    // The page parameter shadows the field, which is why onError has to use
    // GameListFragment.this.page to roll the counter back.
    private void loadData(int page, int size, final boolean isLoadMore) {

        if (category == null) {
            return;
        }

        // Binding until DESTROY ends the subscription when the fragment is destroyed, so late
        // replies do not reach its callbacks.
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        // The category id and the page number are both sent as strings.
        GameApiClient.getInstance().getCategoryDetail(type, category.getId() + "", page + "",
                lifecycle, new NetworkSubscriber<DataInfo<CategoryDetailWithList>>() {


                    @Override
                    public void onNext(DataInfo<CategoryDetailWithList> result) {
                        onDataLoaded(result);
                    }

                    @Override
                    public void onError(Throwable tr) {
                        // The loading state is reset on every error so load-more can fire again. A
                        // failed load-more steps the page back and toasts only when offline. A
                        // failed first page shows the no-net tip instead.
                        adapter.resetLoadingState();
                        if (isLoadMore) {
                            GameListFragment.this.page--;
                            if (!NetStatusReceiver.isConnected()) {
                                ToastUtils.makeToast(getActivity(), getActivity().getString(R
                                        .string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showNoNetTips(true);
                        }
                    }

                    protected void onDataLoaded(DataInfo<CategoryDetailWithList> result) {
                        // The loading state is released and the no-net tip hidden before the null
                        // checks, so any reply, even an empty one, clears the offline state.
                        adapter.resetLoadingState();
                        showNoNetTips(false);
                        if (result == null) {
                            return;
                        }

                        CategoryDetailWithList data = result.getDatas();
                        if (data == null) {
                            return;
                        }

                        total = data.getTotal();
                        List<GameInfo> gameInfos = data.getH5gameVOList();
                        if (gameInfos != null && gameInfos.size() > 0) {
                            List<ItemModule> moduleList = new ArrayList<>();
                            for (GameInfo info : gameInfos) {
                                RecommendGameModule module = new RecommendGameModule(info,
                                        getActivity(), type);
                                moduleList.add(module);
                            }
                            // isLoadMore goes to both adapter calls so a later batch is handled
                            // differently from a first page; the total and this batch's size let
                            // the adapter decide whether another page may follow.
                            adapter.updateHasMore(isLoadMore, total, gameInfos.size());
                            adapter.replaceItems(moduleList, isLoadMore);
                        } else {
                            // An empty first page clears the list; an empty later page only stops
                            // further load-more and keeps the rows already shown.
                            if (!isLoadMore) {
                                adapter.replaceItems(new ArrayList<ItemModule>(), false);
                            } else {
                                adapter.setHasMore(false);
                            }
                        }
                    }
                });
    }

    // Returns while the view is not yet inflated; visibility is changed only when it differs from
    // the wanted state.
    private void showNoNetTips(boolean show) {
        if (noNetTips == null) {
            return;
        }

        if (show && noNetTips.getVisibility() != View.VISIBLE) {
            noNetTips.setVisibility(View.VISIBLE);
        } else if (!show && noNetTips.getVisibility() == View.VISIBLE) {
            noNetTips.setVisibility(View.GONE);
        }
    }
}
