/*
 * Shows a horizontal strip of topic thumbnails. Each bind loads the image with Glide, sets margins
 * from the item's position, and stores that position as the tag of the item layout. The adapter
 * itself is the click listener: onClick reads the tag back, looks the topic up in getItems(),
 * tracks the click and routes on the topic type. This relies on the item list keeping the same
 * order between bind and click.
 */
package com.evrovan.yhgamebox.ui.adapter.category;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.TopicDetailActivity;
import com.evrovan.yhgamebox.ui.adapter.ContextRecyclerAdapter;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.utils.DisplayUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class CategoryInnerAdapter extends ContextRecyclerAdapter<Topic> implements View.OnClickListener {
    private static final String TAG = "g";
    /**
     * The Context given to the constructor, kept here and used to start activities in openTopic;
     * binding loads images through the superclass's context instead.
     */
    Context context2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInnerHolder(parent,viewType);
    }

    public CategoryInnerAdapter(Context context) {
        super(context);
        context2 = context;
    }

    public InnerHolder createInnerHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category_inner_item, null);
        InnerHolder hh = new InnerHolder(v);
        return hh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InnerHolder pareh = (InnerHolder) holder;
        Topic topic = getItems().get(position);

        // Skipping Glide's memory cache makes each bind load the thumbnail again rather than reuse
        // a decoded copy held in memory.
        RequestOptions options = new RequestOptions().skipMemoryCache(true);
        Glide.with(context).load(topic.getThumb_index()).apply(options).into(pareh.picture);

        // The first item gets 15dp on the left and 5dp on the right, the last gets the mirror, and
        // every other item gets 5dp on both sides. Two neighbours therefore sit 10dp apart and the
        // strip has 15dp at its edges. With a single item the position-0 branch wins, giving 15dp
        // left and 5dp right. The cast requires the picture's parent to be a LinearLayout.
        LinearLayout.LayoutParams pllapams = (LinearLayout.LayoutParams) pareh.picture.getLayoutParams();
        if (position == 0) {
            pllapams.rightMargin = DisplayUtils.dp2px(5);
            pllapams.leftMargin = DisplayUtils.dp2px(15);
        } else if (position == getItemCount() - 1) {
            pllapams.leftMargin = DisplayUtils.dp2px(5);
            pllapams.rightMargin = DisplayUtils.dp2px(15);
        } else {
            pllapams.rightMargin = DisplayUtils.dp2px(5);
            pllapams.leftMargin = DisplayUtils.dp2px(5);
        }
        pareh.picture.setLayoutParams(pllapams);
        // Holders are recycled, so the tag is reset on every bind to the position now shown;
        // onClick depends on it.
        pareh.itemLayout.setOnClickListener(this);
        pareh.itemLayout.setTag(position);
    }

    @Override
    public void onClick(View v) {
        // This is the Integer stored by onBindViewHolder for the clicked row.
        int position = (Integer) v.getTag();
        Topic topic = getItems().get(position);

        StatTracker.getInstance().trackTopicClick("homecate_topiclist", topic.getTitle(), topic.getId() + "");

        openTopic(topic);
    }

    static class InnerHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView picture;

        public InnerHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            picture = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }

    /**
     * A null topic does nothing. Type 1 opens a game to play by its id, and type 2 opens a web
     * game by id. Type 4 starts TopicDetailActivity with the whole topic under "intent_key_topic",
     * and types 3 and 5 open WebPageActivity on the topic's url. Any other type falls through with
     * no action.
     */
    private void openTopic(Topic topic) {
        if (topic != null) {
            switch (topic.getTopicType()) {
                case 1:
                    GameNavigationUtils.openGameByIdForPlay("topiclist", context2, topic.getGameId());
                    break;
                case 2:
                    GameNavigationUtils.openWebGameById("topiclist", context2, topic.getGameId());
                    break;
                case 4:
                    Intent intent = new Intent(context2, TopicDetailActivity.class);
                    intent.putExtra("intent_key_topic", topic);
                    context2.startActivity(intent);
                    break;
                case 3:
                case 5:
                    Intent intent2 = new Intent(context2, WebPageActivity.class);
                    intent2.putExtra("url", topic.getUrl());
                    context2.startActivity(intent2);
                    break;
            }
        }
    }
}
