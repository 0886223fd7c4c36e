/*
 * Shows recently played games as a strip of icon-and-name cards in a RecyclerView.
 * onBindViewHolder sets each card's margins from its position and loads the icon with rounded
 * corners. An entry with the fixed "more games" name gets a bundled image instead. Clicks go to
 * the inherited itemClickListener together with the card's current layout position.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.utils.DisplayUtils;

public class RecentPlayedAdapter extends ContextRecyclerAdapter<GameInfo>{
    private RoundedCornersTransform roundCorners;

    public RecentPlayedAdapter(Context context) {
        super(context);
        // Built once and shared by all icon loads.
        roundCorners = new RoundedCornersTransform(GameBoxApp.getInstance(),8);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecentHolder(parent, viewType);
    }

    public RecentPlayedHolder createRecentHolder(ViewGroup parent, int viewType) {
        return new RecentPlayedHolder(inflater.inflate(R.layout.item_recent_played, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GameInfo gameInfo = items.get(position);
        final RecentPlayedHolder recentHolder = (RecentPlayedHolder) holder;

        RecyclerView.LayoutParams mParams = (RecyclerView.LayoutParams) recentHolder.root.getLayoutParams();
        // Margins depend on position: the first card gets 10dp on the left, later cards get 7dp,
        // and the last card also gets 10dp on the right. With three items, positions 0, 1 and 2
        // get left 10/7/7 and right 0/0/10. A single item takes only the first branch, so it gets
        // no right margin.
        if(mParams != null){
            if(position == 0){
                mParams.leftMargin =  DisplayUtils.dp2px(10);
                mParams.rightMargin = 0;
            }else if(position == items.size()-1){
                mParams.leftMargin =  DisplayUtils.dp2px(7);
                mParams.rightMargin =  DisplayUtils.dp2px(10);
            }else{
                mParams.leftMargin =  DisplayUtils.dp2px(7);
                mParams.rightMargin = 0;
            }
        }

        // An entry whose name equals this fixed label shows a bundled icon, and every other entry
        // loads its icon with a default drawable as the error fallback.
        if(!"更多游戏".equals(gameInfo.getName())){
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .error(R.drawable.recent_played_default)
                    .transform(roundCorners);
            Glide.with(GameBoxApp.getInstance())
                    .load(gameInfo.getIconImg())
                    .apply(options)
                    .into(recentHolder.iconView);
        }else{
            recentHolder.iconView.setImageResource(R.drawable.icon_more_recent_played);
        }
        recentHolder.nameText.setText(gameInfo.getName());
        // The click listener is attached only if one was set before this bind.
        if(itemClickListener != null){
            recentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from the bound
                    // position, which may be out of date after items move.
                    int position = recentHolder.getLayoutPosition();
                    itemClickListener.onItemClick(recentHolder.itemView,position);
                }
            });
        }

    }

    public static class RecentPlayedHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private ImageView iconView;
        private TextView nameText;

        public RecentPlayedHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
        }
    }
}
