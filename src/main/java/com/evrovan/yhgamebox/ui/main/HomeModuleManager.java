/*
 * Builds the ordered list of item modules for the home page. That list holds a recently-played row
 * or, when there is none, a banner, then the pinned menu bar, the content modules built from
 * server results, and an optional loading footer. Callers feed data through setSlides,
 * setGameInfos, setResults and showLoading, then call getModules, which refills the list given to
 * the constructor in that fixed order. updateGameInfos instead edits the adapter's items in place
 * and sends position-level notifications, so the recently-played row can appear, vanish or refresh
 * without a full rebuild.
 */
package com.evrovan.yhgamebox.ui.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evrovan.yhgamebox.pojo.BigPicBean;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.GameListBean;
import com.evrovan.yhgamebox.pojo.HomeSlideData;
import com.evrovan.yhgamebox.pojo.ResultsBean;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.fragment.HomeFragment;
import com.evrovan.yhgamebox.ui.modules.BannerModule;
import com.evrovan.yhgamebox.ui.modules.BigPicModule;
import com.evrovan.yhgamebox.ui.modules.BottomBarModule;
import com.evrovan.yhgamebox.ui.modules.CategoryGameModule;
import com.evrovan.yhgamebox.ui.modules.GameCategoryModule;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.modules.MenuBarModule;
import com.evrovan.yhgamebox.ui.modules.RecentPlayedModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页modules管理
 */

public class HomeModuleManager {

    /**
     * Rebuilt from scratch on every setResults call; getModules appends it after the header and
     * menu modules.
     */
    private List<ItemModule> contentModules = new ArrayList<>();
    /**
     * Shared with the caller and cleared and refilled by getModules, so a list the caller holds
     * changes with it.
     */
    private List<ItemModule> modules;
    private ItemModule gameInfoModule;
    private ItemModule slideModule;
    private ItemModule pinnedModule;
    /**
     * Stays null until showLoading, so the footer appears only after that call.
     */
    private ItemModule footerModule;
    private Activity activity;
    private HomeFragment fragment;

    public HomeModuleManager(List<ItemModule> modules, Activity activity,HomeFragment fragment) {
        this.modules = modules;
        this.activity = activity;
        this.fragment = fragment;
        this.pinnedModule = new MenuBarModule(activity);
    }

    /**
     * A null or empty list clears the banner, so the next getModules leaves it out.
     */
    public void setSlides(List<HomeSlideData> slides) {
        if (slides != null && slides.size() > 0) {
            slideModule = new BannerModule(slides, activity);
        } else {
            slideModule = null;
        }
    }

    public void setGameInfos(List<GameInfo> gameInfos) {
        if (gameInfos != null && gameInfos.size() > 0) {
            gameInfoModule = new RecentPlayedModule(gameInfos, activity);
        } else {
            gameInfoModule = null;
        }
    }

    /**
     * Adjusts the live adapter list instead of rebuilding it. With no games, it removes an
     * existing recently-played row. With games, it either inserts a new row at position 0,
     * dropping the banner first since the two never show together, or reloads the existing row's
     * games and refreshes only that position. Synchronized so two updates cannot interleave their
     * list edits.
     */
    public synchronized void updateGameInfos(List<GameInfo> gameInfos, BaseRecyclerAdapter adapter, RecyclerView recyclerView) {
        int gamePatternIndex = findGameInfoIndex(adapter);
        if (gameInfos == null || gameInfos.size() <= 0) {
            // Removal happens only when a row was found and this manager holds one; the field is
            // cleared either way.
            if (gamePatternIndex >= 0 && gamePatternIndex < adapter.getItemCount()) {
                if (gameInfoModule != null) {
                    adapter.getItems().remove(gamePatternIndex);
                    adapter.notifyItemRemoved(gamePatternIndex);
                    adapter.notifyItemRangeChanged(gamePatternIndex, adapter.getItemCount());
                }
            }
            this.gameInfoModule = null;
        } else {
            if (gamePatternIndex < 0 || gamePatternIndex >= adapter.getItemCount()) {
                gameInfoModule = new RecentPlayedModule(gameInfos, activity);
                int slideIndex = findSlideIndex();
                // findSlideIndex gives -1 when there is no banner, and then nothing is removed.
                if (slideIndex != -1) {
                    adapter.getItems().remove(slideIndex);
                    adapter.notifyItemRemoved(slideIndex);
                    adapter.notifyItemRangeChanged(slideIndex, modules.size());
                }
                modules.add(0, gameInfoModule);
                adapter.notifyItemInserted(0);
            } else {
                // Updates the module object already in the adapter, so only that position rebinds.
                RecentPlayedModule gameInfoModule = (RecentPlayedModule) adapter.getItems()
                        .get(gamePatternIndex);
                gameInfoModule.loadGames(gameInfos);
                adapter.notifyItemChanged(gamePatternIndex);
            }
        }
    }

    /**
     * Position of the first RecentPlayedModule in the adapter's items, or -1 for a null adapter, a
     * null or empty list, or no match.
     */
    private int findGameInfoIndex(BaseRecyclerAdapter adapter) {
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            List<ItemModule> modules = adapter.getItems();
            for (int i = 0; i < modules.size(); i++) {
                ItemModule module = modules.get(i);
                if (module instanceof RecentPlayedModule) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void showLoading() {
        this.footerModule = new BottomBarModule(activity);
    }

    /**
     * Type 1 with a valid BigPicBean yields one big-picture module. Type 2 with a valid
     * GameListBean yields a category header followed by one module per game, so a list of three
     * games adds four modules. Other types, null payloads and invalid beans are skipped.
     */
    public void setResults(List<ResultsBean> results) {
        contentModules.clear();
        if (results != null && results.size() > 0) {
            for (ResultsBean resultsBean : results) {
                if (resultsBean.obj == null) continue;
                if ((1 == resultsBean.type) && (resultsBean.obj instanceof BigPicBean)) {
                    BigPicBean bigpic = (BigPicBean) resultsBean.obj;
                    if (!bigpic.isValid()) {
                        continue;
                    }
                    BigPicModule bigPicModule = new BigPicModule(activity, "home", bigpic);
                    contentModules.add(bigPicModule);
                } else if ((2 == resultsBean.type) && (resultsBean.obj instanceof GameListBean)) {
                    GameListBean gameList = (GameListBean) resultsBean.obj;
                    if (!gameList.isValid()) {
                        continue;
                    }
                    GameCategoryModule categoryGameModule = new GameCategoryModule(activity, gameList);
                    contentModules.add(categoryGameModule);
                    for (GameInfo gameInfo : gameList.getH5games()) {
                        CategoryGameModule gameModule = new CategoryGameModule(gameInfo, activity, "homecategame");
                        contentModules.add(gameModule);
                    }
                }
            }
        }
    }

    public List<ItemModule> getModules() {
        modules.clear();
        if (this.gameInfoModule != null) {
            modules.add(this.gameInfoModule);
            // Clearing the banner here keeps it out of later calls even after recently played is
            // cleared, until setSlides sets it again.
            slideModule = null;
        }
        //没有最近玩过的游戏时才显示轮播
        if (this.gameInfoModule == null && this.slideModule != null) {
            modules.add(this.slideModule);
        }
        if (this.pinnedModule != null) {
            modules.add(this.pinnedModule);
        }
        if (this.contentModules != null && this.contentModules.size() > 0) {
            modules.addAll(this.contentModules);
        }
        if (this.footerModule != null) {
            modules.add(this.footerModule);
        }
        return modules;
    }

    /**
     * Searches this manager's modules list, not the adapter's, for the first BannerModule; -1 when
     * absent or empty.
     */
    public int findSlideIndex() {
        if (modules != null && modules.size() > 0) {
            for (int i = 0; i < modules.size(); i++) {
                ItemModule itemModule = modules.get(i);
                if (itemModule instanceof BannerModule) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean hasModules() {
        return modules != null && modules.size() > 0;
    }

    public boolean hasContentModules() {
        return contentModules != null && contentModules.size() > 0;
    }
}
