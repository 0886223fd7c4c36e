/*
 * Supplies a single header row for a topic list that shows one image loaded from a URL. The
 * adapter creates the holder through createViewHolder and fills it through bindViewHolder, and
 * both delegate to the typed methods here.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;

public class TopicHeaderModule extends BaseModule {
    private String imageUrl;
    private LayoutInflater inflater;

    public static class TopicHeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public TopicHeaderViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * The activity is used only to obtain a LayoutInflater; no reference to the activity itself is
     * kept.
     */
    public TopicHeaderModule(String imageUrl, BaseActivity activity) {
        this.imageUrl = imageUrl;
        this.inflater = LayoutInflater.from(activity);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_topic_header;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHeader(adapter, (TopicHeaderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View v) {
        return createHeaderViewHolder(adapter, v);
    }

    public TopicHeaderViewHolder createHeaderViewHolder(BaseRecyclerAdapter adapter, View v) {
        return new TopicHeaderViewHolder(v);
    }

    public void bindHeader(BaseRecyclerAdapter adapter, TopicHeaderViewHolder holder, int position) {
        // The instanceof check is false only when holder is null, so it acts as a null guard.
        if (holder instanceof TopicHeaderViewHolder) {
            // Glide is bound to the application instance rather than the activity, so the load
            // request is not tied to the activity's lifecycle.
            Glide.with(GameBoxApp.getInstance()).load(imageUrl).into(holder.image);
        }
    }


}
