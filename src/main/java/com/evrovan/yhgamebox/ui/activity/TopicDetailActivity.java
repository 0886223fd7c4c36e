package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.pojo.TopicDetail;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.modules.RecommendGameModule;
import com.evrovan.yhgamebox.ui.modules.TopicHeaderModule;
import com.evrovan.yhgamebox.ui.view.DmShakeView;
import com.evrovan.yhgamebox.ui.view.TitleView;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic (extra "intent_key_topic"): its detail picture, then its games as RecommendGameModule rows.
 */
public class TopicDetailActivity extends BaseActivity {

    private Topic topic;
    private BaseRecyclerAdapter adapter;
    private TextView noNetTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        topic = (Topic) getIntent().getSerializableExtra("intent_key_topic");

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setCenterNameText(topic.getTitle());
        if (AppConstants.mobileGameShowState == 0) {
            titleView.hideDmTip();
        } else {
            titleView.setPos(DmShakeView.Pos.TOPIC_DETAIL);
            titleView.setDmTipMode(DmShakeView.ColorMode.GRAY);
        }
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

        loadDetail();
    }

    private void loadDetail() {
        GameApiClient.getInstance().getTopicDetail(this.<DataInfo<TopicDetail>>bindUntilEvent(ActivityEvent.DESTROY),
                topic.getId() + "", new NetworkSubscriber<DataInfo<TopicDetail>>() {
                    @Override
                    public void onNext(DataInfo<TopicDetail> dataInfo) {
                        noNetTips.setVisibility(View.GONE);
                        List<ItemModule> modules = new ArrayList<>();
                        modules.add(new TopicHeaderModule(topic.getThumb_detail(), TopicDetailActivity.this));
                        if (dataInfo != null && dataInfo.getDatas() != null && dataInfo.getDatas().getH5gameVOList() != null) {
                            for (GameInfo game : dataInfo.getDatas().getH5gameVOList()) {
                                modules.add(new RecommendGameModule(game, TopicDetailActivity.this, "topicdetail"));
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
