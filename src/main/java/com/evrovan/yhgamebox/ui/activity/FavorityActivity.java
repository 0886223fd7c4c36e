/*
 * Lists the user's favourite games page by page and supports an edit mode for selecting and
 * deleting entries in bulk. onResume resets to page 1 and reloads, onLoadMore advances pageIndex
 * while hasMore holds, and loadData rolls pageIndex back when a later page fails. The edit and
 * select-all states are kept in view tags, not in fields, and onClick reads the tags to decide
 * which way to toggle. deleteSelected sends the selected ids as one comma-joined string and
 * reloads from page 1 when the server reports success. Every request is bound to DESTROY so its
 * callbacks stop when the activity is destroyed.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.ui.adapter.PlayHistoryAdapter;
import com.evrovan.yhgamebox.ui.view.LoadMoreListView;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.Iterator;
import java.util.List;

public class FavorityActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

    private static final String TAG = "FavorityActivity";
    private ImageView backButton;
    private TextView titleView;
    private TextView editButton;
    private LoadMoreListView listView;
    private RelativeLayout bottomBar;
    private TextView selectAllButton;
    private TextView deleteButton;
    private PlayHistoryAdapter adapter;
    private TextView emptyView;
    /**
     * pageIndex is 1-based and names the last requested page.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * Recomputed after each successful page; onLoadMore only requests another page while this is
     * true.
     */
    boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favority);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        editButton = (TextView) findViewById(R.id.tv_edit);
        listView = (LoadMoreListView) findViewById(R.id.listview);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
        selectAllButton = (TextView) findViewById(R.id.tv_all);
        deleteButton = (TextView) findViewById(R.id.tv_del);

        emptyView = (TextView) findViewById(R.id.tv_no_data);
        emptyView.setText("没有收藏的游戏哦！");

        adapter = new PlayHistoryAdapter(this);

        listView.setOnLoadMoreListener(this);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // 初始时 编辑按钮tag为"0"表示非编辑态. 底部操作栏也是隐藏的
        editButton.setTag("0");
        bottomBar.setVisibility(View.GONE);

        // The tag holds the action the next tap performs: "全选" selects all and "全不选" clears all.
        selectAllButton.setTag("全选");
        pageIndex = 1;
        pageSize = 20;
        hasMore = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when the user returns from a game detail
        // page or another screen.
        pageIndex = 1;
        loadData(true);
    }

    /**
     * 分页获取收藏列表
     */
    private void loadData(final boolean firstLoading) {
        // When offline no request is sent and only the empty view's text changes.
        if (NetStatusReceiver.isConnected()) {
            LifecycleTransformer ope = bindUntilEvent(ActivityEvent.DESTROY);
            GameApiClient.getInstance().searchGamesWithLifecycle(ope, "store", String.valueOf(pageIndex), String.valueOf(pageSize), new NetworkSubscriber<DataInfo<SearchResult>>() {
                @Override
                public void onNext(DataInfo<SearchResult> searchResultDataInfo) {
                    handleResult(searchResultDataInfo);
                }

                @Override
                public void onError(Throwable e) {
                    // Rolling back a failed later page makes the next onLoadMore ask for the same
                    // page again; the first load stays at page 1.
                    if (!firstLoading) {
                        pageIndex--;
                    }
                    listView.finishLoading();
                }

                public void handleResult(DataInfo<SearchResult> searchResultDataInfo) {
                    if (searchResultDataInfo != null) {
                        SearchResult searchResult = searchResultDataInfo.getDatas();
                        if (searchResult != null) {
                            // count is the server's total, read before filtering, so the empty
                            // view and hasMore go by that total rather than by what is shown.
                            int count = searchResult.getCount();
                            List<GameInfo> gameList = searchResult.getDatas();

                            // mobileGameShowState 为 0 时过滤掉带 pkgDetail 的游戏
                            if (AppConstants.mobileGameShowState == 0 && gameList != null && gameList.size() > 0) {
                                Iterator iterator = gameList.iterator();
                                while (iterator != null && iterator.hasNext()) {
                                    GameInfo info = (GameInfo) iterator.next();
                                    if (!TextUtils.isEmpty(info.getPkgDetail())) {
                                        iterator.remove();
                                    }
                                }
                            }

                            if (gameList != null && gameList.size() > 0) {
                                if (firstLoading) {
                                    adapter.showInstalled();
                                }

                                adapter.appendItems(gameList);
                                // setAdapter is called again for every non-empty page after
                                // appending that page's items to the same adapter.
                                listView.setAdapter(adapter);

                            }

                            //收藏为空的时候编辑按钮隐藏
                            if (count > 0) {

                                editButton.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.INVISIBLE);
                            } else {
                                editButton.setVisibility(View.INVISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            //判断是否还有更多数据。
                            if (pageIndex * pageSize < count) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                        }
                    }
                }
            });
        } else {
            emptyView.setText(R.string.string_http_data_busy);
        }
    }

    /**
     * Marks every item in the list returned by adapter.resetTask() and redraws, so the check icons
     * follow the isSelected flags.
     */
    private void selectAll(boolean selected) {
        List<GameInfo> gameList = adapter.resetTask();
        if (gameList != null) {
            for (GameInfo item : gameList) {
                item.isSelected = selected;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_edit:
                // Edit mode cannot be entered while the adapter holds no items; a toast explains
                // why instead.
                if (adapter == null || adapter.getCount() <= 0) {
                    ToastUtils.makeToastFromResId(this, R.string.no_data_op, Toast.LENGTH_SHORT).show();
                    return;
                }

                String flag = (String) v.getTag();
                // Tag用来记录编辑模式状态。 0表示常态，要切编辑态；1表示编辑态，要切回常态了。
                if ("0".equals(flag)) {
                    bottomBar.setVisibility(View.VISIBLE);
                    editButton.setTag("1");
                    adapter.setEditMode(true);
                    editButton.setText(R.string.btn_cancel);
                } else {
                    bottomBar.setVisibility(View.GONE);
                    editButton.setTag("0");
                    adapter.setEditMode(false);
                    editButton.setText(R.string.edit);
                }
                break;

            case R.id.tv_all:
                TextView textView = (TextView) v;
                String tag = (String) v.getTag();
                // The tag and the visible text change together, but only the tag decides which way
                // the next tap goes.
                if ("全选".equals(tag)) {
                    selectAll(true);
                    textView.setText("全不选");
                    textView.setTag("全不选");
                } else {
                    selectAll(false);
                    textView.setText("全选");
                    textView.setTag("全选");
                }
                break;

            case R.id.tv_del:
                deleteSelected();
                break;

            // The play button's tag is expected to hold the GameInfo of its row, which is used for
            // launching and for the report.
            case R.id.tv_play:
                GameInfo tagobj = (GameInfo) v.getTag();
                GameNavigationUtils.openGameSmart("myfavgameplay", this, tagobj);
                PingBackReporter.getInstance().reportGameEvent("myfavgameplay", tagobj);
                break;

            case R.id.rl_item:
                if (adapter != null) {
                    // Rows carry their GameInfo under tag_second and their check icon under
                    // tag_third.
                    GameInfo data = (GameInfo) v.getTag(R.id.tag_second);

                    // In edit mode a tap flips isSelected and swaps that row's icon directly,
                    // without calling notifyDataSetChanged.
                    if (adapter.editMode) {
                        // 切换选择状态
                        ImageView imageView = (ImageView) v.getTag(R.id.tag_third);
                        if (data.isSelected) {
                            data.isSelected = false;
                            imageView.setImageResource(R.drawable.unchecked);
                        } else {
                            data.isSelected = true;
                            imageView.setImageResource(R.drawable.checked);
                        }
                    } else {//非编辑模式打开游戏详情
                        PingBackReporter.getInstance().reportGameEvent("myfavgame", data);
                        GameNavigationUtils.openGameDetail("favority", this, data);
                    }
                }

                break;
        }
    }

    /**
     * 有更多数据时加载下一页，否则结束加载
     */
    @Override
    public void onLoadMore() {
        // Without more data the loading footer is simply closed, and pageIndex is left unchanged.
        if (hasMore) {
            pageIndex++;
            loadData(false);
        } else {
            listView.finishLoading();
        }
    }

    /**
     * Ids of selected games are joined with commas and the trailing comma is removed, e.g. "12,"
     * then "34," gives "12,34". With nothing selected no request is sent and a toast appears.
     */
    private void deleteSelected() {
        List<GameInfo> gameList = adapter.resetTask();
        StringBuilder idBuilder = new StringBuilder();

        if (gameList != null && gameList.size() > 0) {
            for (GameInfo game : gameList) {
                if (game.isSelected) {
                    idBuilder.append(game.getId());
                    idBuilder.append(",");
                }
            }
        }

        if (idBuilder.length() > 0) {
            idBuilder.deleteCharAt(idBuilder.length() - 1);

            LifecycleTransformer ope = bindUntilEvent(ActivityEvent.DESTROY);

            GameApiClient.getInstance().cancelCollect(ope, "store", idBuilder.toString(), new NetworkSubscriber<DataInfo<Boolean>>() {

                @Override
                public void onNext(DataInfo<Boolean> booleanDataInfo) {
                    handleResult(booleanDataInfo);
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.makeToast(FavorityActivity.this, getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                }

                public void handleResult(DataInfo<Boolean> booleanDataInfo) {
                    // Only a true result triggers the reload from page 1; a false result changes
                    // nothing on screen.
                    if (booleanDataInfo != null && booleanDataInfo.getDatas()) {
                        // 删除成功后从第一页重新加载
                        pageIndex = 1;
                        adapter.showInstalled();
                        loadData(true);
                    }
                }
            });
        } else {
            ToastUtils.makeToast(this, getResources().getString(R.string.have_select_no_data), Toast.LENGTH_SHORT).show();
        }
    }
}
