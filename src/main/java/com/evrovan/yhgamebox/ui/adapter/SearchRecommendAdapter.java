/*
 * Shows recommended games on the no-result search screen, each with an icon, a name, a popularity
 * count and a play button. Rows are recycled through holders kept in view tags. The play button
 * and the whole row both send clicks to the SearchNoResultFragment, which gets the GameInfo from
 * the views' tags.
 */
package com.evrovan.yhgamebox.ui.adapter;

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
import com.evrovan.yhgamebox.ui.fragment.SearchNoResultFragment;

public class SearchRecommendAdapter extends BaseListAdapter<GameInfo> {
    private static final String TAG = "o";

    SearchNoResultFragment clickListener;
    /**
     * Built once per adapter and shared by all icon loads.
     */
    private RoundedCornersTransform roundCorners;
    /**
     * Instantiates a new search recommend adapter.
     *
     * @param clickListener clickListener
     */
    public SearchRecommendAdapter(SearchNoResultFragment clickListener) {
        this.clickListener = clickListener;
        roundCorners = new RoundedCornersTransform(GameBoxApp.getInstance(),8);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchRecommendHolder holder;
        if(convertView == null){
            convertView = View.inflate(GameBoxApp.getInstance(), R.layout.adapter_search_recommend,null);
            holder = new SearchRecommendHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SearchRecommendHolder) convertView.getTag();
        }
        // resetTask() supplies the backing list of games.
        GameInfo gameInfo = resetTask().get(position);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(roundCorners);
        Glide.with(GameBoxApp.getInstance())
                .load(gameInfo.getIconImg())
                .apply(options)
                .into(holder.iconView);
        holder.nameText.setText(gameInfo.getName());
        // The popularity number is shown with a fixed text suffix.
        holder.hotText.setText(gameInfo.getHotNum() + "人气");

        // The game sits in the button's default tag but in the row's tag_second slot. The single
        // listener for both views therefore finds it under a different key depending on which view
        // was clicked.
        holder.playButton.setTag(gameInfo);
        holder.playButton.setOnClickListener(clickListener);
        holder.itemLayout.setTag(R.id.tag_second,gameInfo);
        holder.itemLayout.setOnClickListener(clickListener);
        return convertView;
    }

    static class SearchRecommendHolder {
        public ImageView iconView;
        public TextView nameText;
        public TextView hotText;
        public TextView playButton;
        public LinearLayout itemLayout;

        public SearchRecommendHolder(View itemView) {

            iconView = (ImageView) itemView.findViewById(R.id.iv_pic);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            hotText = (TextView) itemView.findViewById(R.id.tv_renqi);
            playButton = (TextView) itemView.findViewById(R.id.tv_play);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }
}
