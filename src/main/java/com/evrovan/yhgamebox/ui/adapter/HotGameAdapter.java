/*
 * Shows hot games in a RecyclerView with a name, a type, a popularity count and a rounded-corner
 * icon, using one layout for every row. Clicks go to the listener set in the base class, together
 * with the holder's current layout position.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;

public class HotGameAdapter extends ContextRecyclerAdapter<GameInfo> {

    /**
     * Built once and shared by every bind instead of being made for each row.
     */
    private RoundedCornersTransform imageOptions = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return createHotGameViewHolder(viewGroup, viewType);
    }

    public HotGameAdapter(Context context) {
        super(context);
    }


    public HotGameViewHolder createHotGameViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params of the item's root are not applied against
        // the RecyclerView.
        View v = View.inflate(parent.getContext(), R.layout.item_hot_game, null);
        HotGameViewHolder vh = new HotGameViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final GameInfo gameInfo = items.get(position);
        HotGameViewHolder h = (HotGameViewHolder) holder;
        // Appending "" turns a null name or type into the text "null" instead of passing null to
        // setText.
        h.nameView.setText(gameInfo.getName() + "");
        h.typeView.setText(gameInfo.getTypeKey() + "");
        // A hot count of 1200 shows as "1200人气".
        h.popularityView.setText(gameInfo.getHotNum() + "人气");
        RequestOptions options = new RequestOptions().transform(imageOptions);
        Glide.with(GameBoxApp.getInstance()).load(gameInfo.getIconImg()).apply(options).into(h.iconView);


        // The click listener is set only if one exists when the row is bound; a listener set later
        // applies only to rows bound after it.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked rather than when it is bound,
                    // so a row that has moved reports its current place.
                    int pos = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }


    public static class HotGameViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView, typeView, popularityView;

        public HotGameViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_game_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_game_type);
            popularityView = (TextView) itemView.findViewById(R.id.tv_game_renqi);

        }

    }

}
