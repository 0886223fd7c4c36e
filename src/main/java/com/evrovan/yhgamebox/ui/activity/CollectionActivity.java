/*
 * Lists the user's collected games in a two-column grid. onCreate sets up the list and then asks
 * the API for the "collection" category once. Each returned item is wrapped in a CollectionModule
 * and handed to the adapter. loadCollections takes a loadmore flag that chooses between appending
 * a page and replacing the whole list, though onCreate only ever passes false.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.CollectionModule;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CollectionActivity";
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private List<ItemModule> modules = new ArrayList<>();
    private TextView noNetTipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initViews();
        loadCollections(false);
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        noNetTipsView = (TextView) findViewById(R.id.no_net_tips);

        backButton.setOnClickListener(this);
        //设置列表参数
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * With loadmore set, the new page is appended through addPage; otherwise setItems replaces the
     * list. An empty reply clears the list on a fresh load but leaves it alone when appending, and
     * a null reply or a null data list changes nothing.
     */
    private void loadCollections(final boolean loadmore) {
        LifecycleTransformer provider = bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getCategoryItems("collection", provider, new NetworkSubscriber() {
            @Override
            public void onError(Throwable e) {
                // A failed request shows the no-network tip, and the list keeps whatever it
                // already had.
                noNetTipsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Object o) {
                handleResult((DataInfo<List<CategoryItemData>>) o);
            }

            public void handleResult(DataInfo<List<CategoryItemData>> dataInfo) {
                if (dataInfo != null && dataInfo.getDatas() != null) {
                    List<CategoryItemData> datas = dataInfo.getDatas();
                    if (datas != null && datas.size() > 0) {
                        List<ItemModule> tmpList = new ArrayList<ItemModule>();
                        for (CategoryItemData data : datas) {
                            // Each module gets this activity as its context.
                            ItemModule module = new CollectionModule(data, CollectionActivity.this);
                            tmpList.add(module);
                        }
                        if (loadmore) {
                            adapter.addPage(tmpList, true);
                        } else {
                            adapter.setItems(tmpList);
                        }
                    } else {
                        if (!loadmore) {
                            adapter.setItems(new ArrayList<ItemModule>());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
