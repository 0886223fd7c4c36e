/*
 * Renders one topic as a tappable image in a list and routes a tap to the screen that matches the
 * topic's type. bindItem sets the row's top spacing from its position, loads the list thumbnail
 * with Glide, and attaches a click listener. That listener records a click event with the topic's
 * title and id before calling openTopic. openTopic switches on the topic type to open a game, a
 * web game, a web page or the topic detail screen, using the activity passed to the constructor.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.ui.activity.TopicDetailActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.utils.DisplayUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class TopicModule extends BaseModule {

    private Topic topic;
    private Activity activity;

    public static class TopicViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public TopicViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public TopicModule(Topic topic, BaseActivity activity) {
        this.topic = topic;
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_list;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter, (TopicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View v) {
        return createTopicViewHolder(adapter, v);
    }

    public TopicViewHolder createTopicViewHolder(BaseRecyclerAdapter adapter, View v) {
        return new TopicViewHolder(v);
    }

    public void bindItem(BaseRecyclerAdapter adapter, TopicViewHolder holder, int position) {
        // Only the first row gets a 15 dp top margin; every other row is set back to 0 explicitly
        // because holders are recycled and could still carry the first row's margin. The cast
        // requires the image's parent to be a LinearLayout.
        if (position == 0) {
            ((LinearLayout.LayoutParams) holder.image.getLayoutParams()).topMargin = DisplayUtils.dp2px(15);
        } else {
            ((LinearLayout.LayoutParams) holder.image.getLayoutParams()).topMargin = 0;
        }

        Glide.with(GameBoxApp.getInstance()).load(topic.getThumb_list()).into(holder.image);
        // A new listener is set on every bind, replacing the previous one, so a recycled holder
        // always opens the topic it currently shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id becomes a string by concatenation with an empty string; tracking happens
                // before navigation, even for types that openTopic ignores.
                StatTracker.getInstance().trackTopicClick("more_topiclist", topic.getTitle(), topic.getId() + "");
                openTopic();
            }
        });
    }

    private void openTopic() {
        if (topic != null) {
            switch (topic.getTopicType()) {
                // Types 1 and 2 both pass the game id with the "topiclist" source string, to the
                // play path and the web-game path respectively.
                case 1:
                    GameNavigationUtils.openGameByIdForPlay("topiclist", activity, topic.getGameId());
                    break;
                case 2:
                    GameNavigationUtils.openWebGameById("topiclist", activity, topic.getGameId());
                    break;
                // Types 3 and 5 both open WebPageActivity with the topic URL under the "url"
                // extra; type 4 passes the whole Topic under "intent_key_topic", so Topic must be
                // Serializable or Parcelable for that putExtra call; any other type does nothing.
                case 3:
                    Intent intent = new Intent(activity, WebPageActivity.class);
                    intent.putExtra("url", topic.getUrl());
                    activity.startActivity(intent);
                    break;
                case 4:
                    Intent intentTopic = new Intent(activity, TopicDetailActivity.class);
                    intentTopic.putExtra("intent_key_topic", topic);
                    activity.startActivity(intentTopic);
                    break;
                case 5:
                    Intent videoIntent = new Intent(activity, WebPageActivity.class);
                    videoIntent.putExtra("url", topic.getUrl());
                    activity.startActivity(videoIntent);
                    break;
                default:
                    break;
            }
        }
    }
}
