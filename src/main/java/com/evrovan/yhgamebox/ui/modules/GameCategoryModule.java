/*
 * Shows a category header row with a title and a "more" link; tapping the link records a stats
 * event and opens GameCategoryActivity2 for that category. The module itself is the link's click
 * listener, so it reads the same GameListBean the row was bound from.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.GameListBean;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;

public class GameCategoryModule extends BaseModule implements View.OnClickListener {
    private final GameListBean gameList;

    private final Activity activity;

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter, (GameCategoryViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return newViewHolder(adapter, view);
    }

    public GameCategoryModule(Activity activity, GameListBean gameList) {
        this.activity = activity;
        this.gameList = gameList;
    }

    public GameCategoryViewHolder newViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new GameCategoryViewHolder(view);
    }

    /**
     * The listener is attached only when the bean is non-null, which is why onClick can read
     * gameList without its own null check.
     */
    public void bindItem(BaseRecyclerAdapter adapter, final GameCategoryViewHolder holder, final int position) {
        if (holder != null && gameList != null) {
            holder.titleView.setText(gameList.getTitle());
            holder.moreView.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the more link is handled; the category's type and subType travel as the "type" and
        // "id" extras.
        if (R.id.tv_more == v.getId()) {
            String gameType = gameList.getType();
            StatTracker.getInstance().trackHomeCateGameSectionClick(gameType, gameList.getTitle());

            Intent intent = new Intent(activity, GameCategoryActivity2.class);
            intent.putExtra("type", gameList.getType());
            intent.putExtra("id", gameList.getSubType());
            activity.startActivity(intent);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_game_cate;
    }

    /**
     * Holds just the title and more-link views; no click state lives here, since the module is the
     * listener.
     */
    public static class GameCategoryViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView moreView;

        public GameCategoryViewHolder(View v) {
            super(v);

            titleView = (TextView)v.findViewById(R.id.tv_title);
            moreView = (TextView)v.findViewById(R.id.tv_more);

        }
    }
}
