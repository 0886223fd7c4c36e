/*
 * Shows a horizontal strip of category tabs for the "type" extra and a paged list of games for the
 * selected tab. onCreate reads the extras, wires the views and calls loadCategories; its response
 * sorts the categories and calls showCategories, which picks the tab matching the "key" extra and
 * calls loadGames for the first page. onLoadMore and onCategoryClick call loadGames again, sharing
 * pageNumber, selectedIndex, selectedCategory and hasMore. Each game response is kept only if the
 * tab index it was requested for still equals selectedIndex. Pull-to-refresh, when connected,
 * resets to page 1 and reloads the categories.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.AllCategory;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameCategory;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.ui.adapter.SearchResultAdapter;
import com.evrovan.yhgamebox.ui.adapter.TabAdapter;
import com.evrovan.yhgamebox.ui.main.GameCategoryClickListener;
import com.evrovan.yhgamebox.ui.view.LoadMoreListView;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameCategoryActivity extends BaseActivity implements View.OnClickListener, GameCategoryClickListener, LoadMoreListView.OnLoadMoreListener {

    private static final String TAG4 = GameCategoryActivity.class.getSimpleName();

    TabAdapter categoryAdapter;
    ArrayList<GameCategory> categories;
    /**
     * Set from the "type" extra; "wangyou" and "danji" choose the title, which category group of
     * the response is used, and the stat tab name reported on tab clicks.
     */
    String categoryType;
    /**
     * Set from the "key" extra; "all" keeps the first tab, any other value is matched against
     * category type names. A tab click overwrites it, so a later refresh reselects that tab.
     */
    String keyword;
    SwipeRefreshLayout refreshLayout;

    private ImageView backButton;
    private TextView titleView;
    private TextView noNetTips;
    private RecyclerView recyclerView;

    private LoadMoreListView loadMoreListView;
    private SearchResultAdapter gameAdapter;
    /**
     * Recomputed from every accepted page response and read by onLoadMore; it starts false, so
     * load-more does nothing until the first page has arrived.
     */
    boolean hasMore;

    /**
     * One-based page of the current tab; reset to 1 on tab click and refresh, raised by onLoadMore
     * and lowered again when that page fails.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    /**
     * Position of the current tab; loadGames captures the index at request time and compares it
     * with this field when the response arrives.
     */
    private int selectedIndex;
    private GameCategory selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_category);

        Intent intent = getIntent();
        if (intent != null) {
            categoryType = intent.getStringExtra("type");
            keyword = intent.getStringExtra("key");
        }
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);
        backButton = ((ImageView) findViewById(R.id.iv_back));
        titleView = ((TextView) findViewById(R.id.tv_title));
        noNetTips = (TextView) findViewById(R.id.no_net_tips);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.listview);
        loadMoreListView.setOnLoadMoreListener(this);
        backButton.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        categoryAdapter = new TabAdapter(this);
        categoryAdapter.setTabListener(this);
        recyclerView.setAdapter(categoryAdapter);
        gameAdapter = new SearchResultAdapter(this, categoryType);
        loadMoreListView.setAdapter(gameAdapter);

        // With no "type" extra the title stays unset and no categories are requested.
        if (categoryType != null) {
            if ("wangyou".equals(categoryType)) {
                titleView.setText(R.string.wangyou);
            } else {
                titleView.setText(R.string.danji);
            }
            loadCategories(categoryType);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, so no progress is shown while the reload runs.
                refreshLayout.setRefreshing(false);
                if(NetStatusReceiver.isConnected()){
                    if(gameAdapter != null){
                        // Before refetching, the game adapter's showInstalled is called and the
                        // tab adapter is emptied; showCategories then fills the tabs again and
                        // requests page 1 of the selected one.
                        gameAdapter.showInstalled();
                    };
                    if(categoryAdapter != null){
                        categoryAdapter.clear();
                    }
                    noNetTips.setVisibility(View.GONE);
                    pageNumber = 1;
                    loadCategories(categoryType);

                }else{
                    ToastUtils.makeToast(GameCategoryActivity.this,getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Initial state of the offline tip only; afterwards a category response hides it and a
        // category error shows it.
        if(NetStatusReceiver.isConnected()){
            noNetTips.setVisibility(View.GONE);
        }else{
            noNetTips.setVisibility(View.VISIBLE);
        }
    }

    private void loadCategories(final String type) {
        // The request is bound to the DESTROY event, so it keeps running through onStop and is
        // ended by the transformer only when the activity is destroyed.
        LifecycleTransformer onStopSignal = bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getCategoryByIds(onStopSignal, type, new NetworkSubscriber() {

            @Override
            public void onNext(Object o) {
                handleData((DataInfo) o);
            }

            @Override
            public void onError(Throwable e) {
                noNetTips.setVisibility(View.VISIBLE);
            }

            // Any response hides the offline tip. A null wrapper or null data returns without
            // touching the tabs; "danji" picks the danji group and every other type picks the
            // wangyou group.
            public void handleData(DataInfo<AllCategory> dataInfo) {
                noNetTips.setVisibility(View.GONE);
                if (dataInfo == null) return;
                AllCategory allCategory = dataInfo.getDatas();
                if (allCategory == null) return;
                if ("danji".equals(type)) {
                    categories = allCategory.getDanji();
                } else {
                    categories = allCategory.getWangyou();
                }
                if (categories != null && categories.size() > 0) {
                    /** 分类排序 **/
                    Collections.sort(categories);
                    showCategories();
                }
            }
        });
    }

    /**
     * Requires a non-empty categories list, which the only caller guarantees.
     */
    private void showCategories() {
        selectedIndex = 0;
        selectedCategory = categories.get(0);
        // The loop does not break, so if several categories share the keyword the last one wins;
        // with no match the first tab (index 0) stays selected.
        if (!"all".equals(keyword)) {
            for (int i = 0; i < categories.size(); i++) {
                GameCategory category = categories.get(i);
                if (keyword.equals(category.getTypeName())) {
                    selectedIndex = i;
                    selectedCategory = category;
                }
            }
        }
        selectedCategory.setSelected(true);
        categoryAdapter.setItems(categories);
        categoryAdapter.setSelectedIndex(selectedIndex);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPosition(selectedIndex);
        loadGames(selectedCategory, selectedIndex);
    }

    private void loadGames(GameCategory category, final int index) {
        LifecycleTransformer onStopSignal = bindUntilEvent(ActivityEvent.DESTROY);
        // Page and page size are sent as strings; with the defaults the first request asks for
        // page "1" of size "20".
        GameApiClient.getInstance().searchGamesByClassify(onStopSignal,category.getTypeKey(), String.valueOf(pageNumber), String.valueOf(pageSize),
                String.valueOf(category.getClassify()),"0", new NetworkSubscriber() {

            @Override
            public void onNext(Object o) {
                handleData((DataInfo) o);
            }

            public void handleData(DataInfo<SearchResult> dataInfo) {
                if (dataInfo != null) {
                    SearchResult result = dataInfo.getDatas();
                    // Drops results of a tab the user has already left: if tab 2 was requested and
                    // tab 3 is tapped before the reply, index 2 no longer equals selectedIndex and
                    // nothing is appended.
                    if(result != null && index == selectedIndex) {
                        int allCount = result.getCount();
                        // For example, with 45 games and size 20: page 2 gives 40 < 45, so hasMore
                        // is true; page 3 gives 60 >= 45, so it becomes false.
                        if (pageNumber * pageSize < allCount) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        List<GameInfo> newList = result.getDatas();
                        if (newList != null) {
                            // New items are appended to what the adapter already holds, so page N
                            // lands below pages 1 to N-1.
                            gameAdapter.appendItems(newList);
                            gameAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // The load-more footer is released on every response, including dropped or empty
                // ones, so the list can ask again.
                loadMoreListView.finishLoading();
            }

            @Override
            public void onError(Throwable e) {
                // A failed page for the current tab is asked for again on the next load-more.
                if (index == selectedIndex && pageNumber > 1) {
                    pageNumber--;
                }
                // Called even when the failed request belonged to a tab no longer selected, so the
                // footer never stays stuck.
                loadMoreListView.finishLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onLoadMore() {
        // When no more pages exist, the footer is still released without a request.
        if (hasMore) {
            pageNumber++;
            loadGames(selectedCategory, selectedIndex);
        } else {
            loadMoreListView.finishLoading();
        }
    }

    @Override
    public void onCategoryClick(View view, int pos, GameCategory category, int itemWidth) {
        // Tapping the already-selected tab, or any tab before categories arrive, reloads nothing,
        // but the click is still reported below.
        if (categories != null && selectedIndex != pos) {
            selectedIndex = pos;
            gameAdapter.showInstalled();
            pageNumber = 1;
            selectedCategory = category;
            keyword = selectedCategory.getTypeName();
            loadGames(selectedCategory, selectedIndex);
        }
        // Only the two known types report, each under its own tab event name; other types send
        // nothing.
        if("wangyou".equals(categoryType)){
            PingBackReporter.getInstance().reportTabClick("onlinegamechildtab",""+category.getTypeName());
        }else if("danji".equals(categoryType)){
            PingBackReporter.getInstance().reportTabClick("offlinegamechildtab",""+category.getTypeName());
        }
    }
}
