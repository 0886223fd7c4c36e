/*
 * A grid module that fills a span of 4 with one row holding a horizontal RecyclerView of topics.
 * The holder builds the row's layout manager and the "more" link once. Every bind then hands a new
 * CategoryInnerAdapter the module's topic list, so clicks on single topics are handled by that
 * inner adapter. The "more" link opens the full topic list.
 */
package com.evrovan.yhgamebox.ui.adapter.category;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.TopicListActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;

import java.util.List;

public class CategoryTopicAdapter extends BaseModule {
    private static final String TAG = "h";
    /**
     * The activity passed to each inner adapter, which uses it to load images and start
     * activities.
     */
    private Activity activity;
    /**
     * Shared by reference with each inner adapter created in bindTopicHolder.
     */
    private List<Topic> topics;
    public CategoryTopicAdapter(Activity activity, List<Topic> topics) {
        super();
        this.activity = activity;
        this.topics = topics;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter2, View convertView) {
        return createTopicHolder(adapter2, convertView);
    }


    public TopicHolder createTopicHolder(BaseRecyclerAdapter adapter2, View convertView) {
        return new TopicHolder(convertView);
    }

    @Override
    public void bindViewHolder(final BaseRecyclerAdapter adapter2, RecyclerView.ViewHolder holder, int position) {
        bindTopicHolder(adapter2, (TopicHolder) holder, position);
    }


    public void bindTopicHolder(final BaseRecyclerAdapter adapter2, TopicHolder holder, int position) {
        // A fresh inner adapter is built on every bind over the same topics list. The position
        // argument is not used, since the module draws only its one row.
        CategoryInnerAdapter adapter = new CategoryInnerAdapter(activity);
        adapter.setItems(topics);

        holder.topicList.setAdapter(adapter);
    }

    @Override
    public int getSpanSize() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_topic;
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        public ImageView separatorIcon;
        public TextView moreText;
        public TextView titleText;
        public RecyclerView topicList;
        public TopicHolder(View itemView) {
            super(itemView);
            separatorIcon = (ImageView) itemView.findViewById(R.id.iv_sep);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            topicList = (RecyclerView) itemView.findViewById(R.id.topic);
            // The horizontal layout manager is set once, when the holder is made, so rebinding
            // only swaps the adapter. Over-scroll glow is turned off for the strip.
            topicList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            topicList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracks the "topic_more" click first, then starts TopicListActivity from the
                    // clicked view's own context.
                    StatTracker.getInstance().trackCategoryMoreClick("topic_more");
                    v.getContext().startActivity(new Intent(v.getContext(), TopicListActivity.class));
                }
            });
        }
    }
}
