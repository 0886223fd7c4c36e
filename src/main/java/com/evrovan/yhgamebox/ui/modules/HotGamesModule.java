/*
 * Shows a section of hot games as a nested two-column vertical grid inside the outer list. The
 * holder's constructor sets up the inner RecyclerView and HotGameAdapter once per holder. Each
 * bind then hands the module's game list to that adapter and installs a click listener that opens
 * the tapped game's detail and reports it under "homehotgame".
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.adapter.ContextRecyclerAdapter;
import com.evrovan.yhgamebox.ui.adapter.HotGameAdapter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

import java.util.List;

public class HotGamesModule extends BaseModule {

    Activity activity;
    List<GameInfo> games;

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter, (HotGamesViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return newViewHolder(adapter, view);
    }

    public HotGamesModule(List<GameInfo> games, Activity activity) {
        this.games = games;
        this.activity = activity;
    }
    public HotGamesViewHolder newViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new HotGamesViewHolder(view);
    }

    /**
     * Nothing is bound when the list is null. The listener is replaced on every bind and indexes
     * this module's list, so inner adapter positions must follow that list's order.
     */
    public void bindItem(BaseRecyclerAdapter adapter, final HotGamesViewHolder holder, final int position) {
        if (games != null) {
            holder.itemView.setTag(position);
            holder.gamesAdapter.setItems(games);
            holder.gamesAdapter.setOnItemClickListener(new ContextRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Navigation happens before the pingback; both use the same tapped game.
                    GameNavigationUtils.openGameDetail("homehotgame", activity, games.get(position));
                    PingBackReporter.getInstance().reportGameEvent("homehotgame", games.get(position));

                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.section_hot_games;
    }


    public static class HotGamesViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView gamesView;
        private HotGameAdapter gamesAdapter;

        public HotGamesViewHolder(View v) {
            super(v);

            gamesView = (RecyclerView) v.findViewById(R.id.hot_games_recyclerView);
            // Two columns, vertical, not reversed; overscroll glow is turned off for the nested
            // grid.
            gamesView.setLayoutManager(new GridLayoutManager(v.getContext(), 2, GridLayoutManager.VERTICAL, false));
            gamesView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            gamesAdapter = new HotGameAdapter(v.getContext());
            gamesView.setAdapter(gamesAdapter);
        }
    }
}
