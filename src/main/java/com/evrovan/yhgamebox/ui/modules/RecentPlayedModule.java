/*
 * Shows recently played games as a horizontal strip inside the outer list, with a trailing "more
 * games" entry that opens the full play history. loadGames prepares the list at construction and
 * can be called again to refill it. Each bind passes that list to the holder's RecentPlayedAdapter
 * and installs a click listener that routes by entry. The "more" entry opens PlayHistoryActivity,
 * games with package details open their detail page, and the rest open through openGameSmart.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.ui.activity.PlayHistoryActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.adapter.ContextRecyclerAdapter;
import com.evrovan.yhgamebox.ui.adapter.RecentPlayedAdapter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentPlayedModule extends BaseModule {

    Activity activity;
    private static final String TAG = "ItemSectionRecentPlayed";

    List<GameInfo> games;
    /**
     * Records whether the "more" entry is already in games, so it is appended at most once per
     * load.
     */
    boolean hasMoreEntry = false;

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter, (RecentPlayedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return newViewHolder(adapter, view);
    }

    public RecentPlayedModule(List<GameInfo> games, Activity activity) {
        loadGames(games);
        this.activity = activity;
    }

    public RecentPlayedViewHolder newViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new RecentPlayedViewHolder(view);
    }

    public void bindItem(BaseRecyclerAdapter adapter, final RecentPlayedViewHolder holder, final int position) {
        if (games != null) {
            holder.itemView.setTag(position);
            holder.playedAdapter.setItems(games);
            holder.playedAdapter.setOnItemClickListener(new ContextRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Ignores a position outside the current list, e.g. one from before loadGames
                    // shrank it.
                    if (games == null || position < 0 || position >= games.size() ) {
                        return;
                    }
                    GameInfo game = games.get(position);
                    if (game != null){
                        // The "more" entry is recognised only by its name, so any entry named
                        // "更多游戏" takes the history branch.
                        if (!"更多游戏".equals(game.getName())){
                            PingBackReporter.getInstance().reportGameEvent("homegamehistorygame",games.get(position));
                            // A non-empty package detail sends the tap to the detail page; other
                            // games open via openGameSmart.
                            if(!TextUtils.isEmpty(game.getPkgDetail())) {
                                GameNavigationUtils.openGameDetail("homegamehistory", activity, game);
                            } else{
                                GameNavigationUtils.openGameSmart("homegamehistorygame", activity, games.get(position));
                            }
                        } else {
                            Intent intent = new Intent(activity, PlayHistoryActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Refills the existing games list in place when there is one, instead of creating a new list.
     */
    public void loadGames(List<GameInfo> listData) {
        // When mobileGameShowState is 0, entries with a package detail are removed from listData
        // itself through its iterator, so the caller's list changes too and must support remove.
        if (AppConstants.mobileGameShowState == 0){
            if (listData!=null && listData.size()>0){
                Iterator<GameInfo> iterator = listData.iterator();
                while(iterator != null && iterator.hasNext()) {
                    GameInfo gameInfo = iterator.next();
                    String pkgName = gameInfo.getPkgDetail();
                    if (!TextUtils.isEmpty(pkgName)) {
                        iterator.remove();
                    }
                }
            }
        }

        // Clearing also resets hasMoreEntry, since the old "more" entry goes with the cleared
        // contents.
        if (games != null) {
            games.clear();
            hasMoreEntry = false;
        } else {
            games = new ArrayList<>();
        }

        if (listData != null) {
            games.addAll(listData);
        }

        // 添加 "更多" icon
        if (games != null &&  games.size() >= 4 && !hasMoreEntry) {
            GameInfo _dummy = new GameInfo();
            _dummy.setName("更多游戏");
            games.add(_dummy);
            hasMoreEntry = true;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.section_recent_played;
    }

    /**
     * Sets up the nested horizontal RecyclerView and its adapter once per holder; binds only
     * change its items and listener.
     */
    static class RecentPlayedViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView playedView;
        private RecentPlayedAdapter playedAdapter;

        public RecentPlayedViewHolder(View v) {
            super(v);

            playedView = (RecyclerView) v.findViewById(R.id.recent_played_recyclerView);
            playedView.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
            playedView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            playedAdapter = new RecentPlayedAdapter(v.getContext());
            playedView.setAdapter(playedAdapter);
        }
    }
}
