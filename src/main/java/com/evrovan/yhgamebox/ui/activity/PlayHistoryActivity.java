/*
 * Shows the played-games list, fetched page by page from the search API with type "history", and
 * lets the user select and remove entries. Each page is appended to the adapter, and page,
 * pageSize and hasMore track paging; onLoadMore raises page only when the last response showed
 * more remain. Edit mode and select-all keep their state in string tags on their buttons, and edit
 * mode reveals a bottom bar with select-all and delete. After a confirmed delete, page returns to
 * 1, the first page is requested again and a broadcast announces the change to recently played
 * games. Every request is bound to the activity's DESTROY event.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Context;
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
import com.evrovan.yhgamebox.ui.adapter.PlayHistoryAdapter;
import com.evrovan.yhgamebox.ui.view.LoadMoreListView;
import com.evrovan.yhgamebox.utils.BroadcastUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *玩过列表
 */
public class PlayHistoryActivity extends BaseActivity implements View.OnClickListener,LoadMoreListView.OnLoadMoreListener{
    private static final String TAG = "PlayHistoryActivity";
    private ImageView backButton;
    private TextView titleView;
    private TextView editButton;
    private TextView noNetTips;
    private TextView noDataTips;
    private LoadMoreListView listView;
    /**
     * Holds every loaded page; its count decides the empty tip and whether edit mode can open.
     */
    private PlayHistoryAdapter adapter;
    private RelativeLayout bottomBar;
    private TextView selectAllButton;
    private TextView deleteButton;
    // 当前请求的页数
    private int page;
    // 每页加载的条数
    private int pageSize;
    // 是否还有更多
    boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);

        backButton = (ImageView)findViewById(R.id.iv_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        editButton = (TextView)findViewById(R.id.tv_edit);
        listView = (LoadMoreListView)findViewById(R.id.listview);
        bottomBar = (RelativeLayout)findViewById(R.id.rl_bottom);
        selectAllButton = (TextView)findViewById(R.id.tv_all);
        deleteButton = (TextView)findViewById(R.id.tv_del);
        noNetTips = (TextView)findViewById(R.id.no_net_tips);
        noDataTips = (TextView)findViewById(R.id.no_data_tips);

        adapter = new PlayHistoryAdapter(this);
        // Starts from an empty list that later pages are appended to.
        adapter.assignItems(new ArrayList<GameInfo>());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Tag "0" means edit mode is off; the select-all tag names the action its next tap
        // performs.
        editButton.setTag("0");
        bottomBar.setVisibility(View.GONE);
        selectAllButton.setTag("全选");

        // Paging starts at page 1 with 20 rows per page; hasMore stays false until a response
        // shows more rows exist.
        page = 1;
        pageSize = 20;
        hasMore = false;
        loadHistory();
    }

    /**
     * 加载玩过列表
     */
    private void loadHistory(){
        // Offline, only the no-network tip is shown and no request is sent.
        if (NetStatusReceiver.isConnected()){
            noNetTips.setVisibility(View.GONE);
            // Bound to DESTROY so a response arriving after the screen closes is not delivered to
            // these callbacks.
            LifecycleTransformer lifecycle = bindUntilEvent(ActivityEvent.DESTROY);
            GameApiClient.getInstance().searchGamesWithLifecycle(
                lifecycle,
                "history",
                String.valueOf(page),
                    String.valueOf(pageSize),
                new NetworkSubscriber() {
                 @Override
                 public void onNext(Object o) {
                     handleHistory((DataInfo<SearchResult>) o);
                 }

                 @Override
                 public void onError(Throwable e) {
                     // Undoes the increment from onLoadMore so the failed page is requested again
                     // on the next scroll; page 1 is never lowered.
                     if (page > 1) {
                         page--;
                     }
                     // On any error the no-data tip shows and the edit button is hidden, whatever
                     // was loaded before.
                     noDataTips.setVisibility(View.VISIBLE);
                     editButton.setVisibility(View.GONE);
                     listView.finishLoading();
                 }

                 public void handleHistory(DataInfo<SearchResult> result) {
                     if (result != null) {
                         SearchResult searchResult = result.getDatas();
                         if (searchResult != null) {
                             // count is the server's total of history entries, not the size of
                             // this page, and is not reduced by the filter below.
                             int count = searchResult.getCount();
                             List<GameInfo> gameInfos = searchResult.getDatas();
                             // 状态为 0 时移除带安装包信息的游戏
                             if(AppConstants.mobileGameShowState == 0 && gameInfos != null && gameInfos.size() > 0){
                                 // An explicit iterator is used because removing from the list
                                 // inside a for-each loop would throw
                                 // ConcurrentModificationException.
                                 Iterator<GameInfo> iterator = gameInfos.iterator();
                                 while(iterator != null && iterator.hasNext()){
                                     if(!TextUtils.isEmpty(iterator.next().getPkgDetail())){
                                         iterator.remove();
                                     }
                                 }
                             }
                             // A page emptied by the filter appends nothing, but hasMore is still
                             // computed from count below.
                             if (gameInfos != null && gameInfos.size() > 0) {
                                 adapter.appendItems(gameInfos);
                                 adapter.notifyDataSetChanged();
                             }
                             if (count > 0) {
                                 editButton.setVisibility(View.VISIBLE);
                             } else {
                                 // INVISIBLE keeps the button's layout space, unlike the GONE used
                                 // on error.
                                 editButton.setVisibility(View.INVISIBLE);
                             }
                             // Example with pageSize 20 and count 45: page 2 gives 40 < 45, so
                             // more pages follow. Page 3 gives 60 > 45, so loading stops.
                             if (page * pageSize < count) {
                                 hasMore = true;
                             } else {
                                 hasMore = false;
                             }
                         }
                     }
                     // 更新空提示
                     updateEmptyTips();
                     // Runs for every response, even a null one, so the list leaves its loading
                     // state and can ask for more.
                     listView.finishLoading();
                 }
             });
        }else {
            noNetTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新空提示
     */
    private void updateEmptyTips(){
        // Depends on everything the adapter holds, not on the last page, so an empty later page
        // keeps the list visible.
        if (adapter != null && adapter.getCount() > 0){
            noDataTips.setVisibility(View.GONE);
        }else {
            noDataTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置是否全选
     * @param selectAll
     */
    private void setAllSelected(boolean selectAll){
        // Selection is stored on each GameInfo in the list returned by resetTask; deleteSelected
        // reads the same flags.
        List<GameInfo> infos = adapter.resetTask();
        if (infos != null){
            for (GameInfo info:infos){
                info.isSelected = selectAll;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                // Edit mode can only open while the list has items; otherwise only a toast is
                // shown.
                if (adapter != null && adapter.getCount() > 0){
                    String isEditMode = (String)v.getTag();
                    // The tag, not the button text, holds the state: "0" enters edit mode and
                    // shows the bottom bar, any other value leaves it.
                    if ("0".equals(isEditMode)){
                        bottomBar.setVisibility(View.VISIBLE);
                        editButton.setTag("1");
                        adapter.setEditMode(true);
                        editButton.setText(R.string.btn_cancel);
                    }else {
                        bottomBar.setVisibility(View.GONE);
                        editButton.setTag("0");
                        adapter.setEditMode(false);
                        editButton.setText(R.string.edit);
                    }
                }else {
                    ToastUtils.makeToastFromResId(this,R.string.no_data_op,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_all:
                String selectAllTag = (String)v.getTag();
                TextView btnAll = (TextView)v;
                // After selecting all, text and tag both switch to the opposite action, so the
                // next tap clears every selection.
                if ("全选".equals(selectAllTag)){
                    setAllSelected(true);
                    btnAll.setText("全不选");
                    btnAll.setTag("全不选");
                }else {
                    setAllSelected(false);
                    btnAll.setText("全选");
                    btnAll.setTag("全选");
                }
                break;
            case R.id.tv_del:
                deleteSelected();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request and onError lowers it again if that page fails; with
        // nothing more, only the loading state is closed.
        if (hasMore){
            page++;
            loadHistory();
        }else {
            listView.finishLoading();
        }
    }

    /**
     * 删除选中的
     */
    private void deleteSelected(){
        List<GameInfo> infos = adapter.resetTask();
        StringBuilder gameIdsBuilder = new StringBuilder();
        // Selected ids are joined with commas, so selected ids 12 and 34 build "12,34," before the
        // trailing comma is dropped.
        if (infos != null && infos.size() > 0){
            for (GameInfo info:infos){
                if (info.isSelected){
                    gameIdsBuilder.append(info.getId());
                    gameIdsBuilder.append(",");
                }
            }
        }
        // With nothing selected no request is sent, only a toast.
        if (gameIdsBuilder.length() > 0){
            // 去掉,
            gameIdsBuilder.deleteCharAt(gameIdsBuilder.length()-1);
            LifecycleTransformer lifecycle = bindUntilEvent(ActivityEvent.DESTROY);
            // The same list type "history" used for loading is sent with the comma-separated ids.
            GameApiClient.getInstance().cancelCollect(
                    lifecycle,
                    "history",
                    gameIdsBuilder.toString(),
                    new NetworkSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleDeleteResult((DataInfo<Boolean>) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the list and the selection stay as they were.
                            ToastUtils.makeToast(PlayHistoryActivity.this,getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                        }

                        public void handleDeleteResult(DataInfo<Boolean> dataInfo){
                            if (dataInfo != null){
                                boolean isSuccess = dataInfo.getDatas();
                                if (isSuccess){
                                    // Only a true result resets paging, reloads from page 1 and
                                    // broadcasts the change; false leaves everything unchanged.
                                    page = 1;
                                    adapter.showInstalled();
                                    loadHistory();
                                    BroadcastUtils.sendRecentPlayedChanged((Context) PlayHistoryActivity.this);
                                }
                            }
                        }
                    });
        }else {
            ToastUtils.makeToast(this,getResources().getString(R.string.have_select_no_data),Toast.LENGTH_SHORT).show();
        }
    }
}
