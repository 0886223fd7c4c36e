package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.modules.TopicModule;
import com.evrovan.yhgamebox.ui.view.TitleView;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * All topics, one TopicModule row each; opened by the "more" link of the category page's topic row.
 */
public class TopicListActivity extends BaseActivity {

    private BaseRecyclerAdapter adapter;
    private TextView noNetTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setCenterNameText(getString(R.string.topic_title));
        titleView.hideDmTip();
        titleView.setOnTitleViewClickListener(new TitleView.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        noNetTips = (TextView) findViewById(R.id.no_net_tips);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter(false);
        recyclerView.setAdapter(adapter);

        loadTopics();
    }

    private void loadTopics() {
        GameApiClient.getInstance().getTopics(this.<DataInfo<List<Topic>>>bindUntilEvent(ActivityEvent.DESTROY),
                new NetworkSubscriber<DataInfo<List<Topic>>>() {
                    @Override
                    public void onNext(DataInfo<List<Topic>> dataInfo) {
                        noNetTips.setVisibility(View.GONE);
                        List<ItemModule> modules = new ArrayList<>();
                        if (dataInfo != null && dataInfo.getDatas() != null) {
                            for (Topic topic : dataInfo.getDatas()) {
                                modules.add(new TopicModule(topic, TopicListActivity.this));
                            }
                        }
                        adapter.setItems(modules);
                    }

                    @Override
                    public void onError(Throwable e) {
                        noNetTips.setVisibility(View.VISIBLE);
                    }
                });
    }
}
