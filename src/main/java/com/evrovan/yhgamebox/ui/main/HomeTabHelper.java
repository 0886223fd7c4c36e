/*
 * Keeps a floating header layout lined up with the tabs row, which is the first RecTabsStubModule
 * in the adapter. Once attachRecyclerView registers it as a scroll listener, it recomputes on
 * every scroll event. While the tabs row sits below the title bar, the header's left and top
 * margins follow that row. Once the row reaches the title bar or moves above the first visible
 * item, the margins drop to zero so the header stays at the top. Nothing happens until a
 * RecyclerView with a layout manager is attached.
 */
package com.evrovan.yhgamebox.ui.main;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.modules.RecTabsStubModule;
import com.evrovan.yhgamebox.utils.DisplayUtils;

import java.util.List;

/**
 *首页tab的管理
 */

public class HomeTabHelper extends RecyclerView.OnScrollListener {

    private static final String TAG = "HomeTabHelper";

    private LinearLayout headerLayout;

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    public HomeTabHelper(BaseRecyclerAdapter adapter, LinearLayout headerLayout) {
        this.adapter = adapter;
        this.headerLayout = headerLayout;
    }

    /**
     * Detaching from the previous view first stops it from calling this listener after it is
     * replaced; the final call positions the header for the new list after a short delay.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(this);
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            this.recyclerView.addOnScrollListener(this);
        }
        updateHeader(true);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Zero deltas mean no actual movement, such as a callback after a layout pass, so the
        // delayed path is used.
        if (dx == 0 && dy == 0) {
            updateHeader(true);
        } else {
            updateHeader(false);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        updateHeader(false);
    }

    /**
     * 先定位，后滚动到tab的位置
     */
    public void scrollToTab() {
        if (recyclerView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager == null) {
                return;
            }
            int firstVisiblePosition = manager.findFirstVisibleItemPosition();
            int index = findTabIndex();
            if (index <= firstVisiblePosition) {
                manager.scrollToPositionWithOffset(index, 0);
            }
        }
    }


    /**
     * With isAnim true the margin change is posted 10 ms later and reads the row's position at
     * that moment; otherwise it applies at once.
     */
    public void updateHeader(boolean isAnim) {
        if (recyclerView == null) {
            return;
        }
        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }
        int tabIndex = findTabIndex();
        int firstVisiblePosition = manager.findFirstVisibleItemPosition();

        //如果tab在可视范围内
        if (tabIndex - firstVisiblePosition >= 0) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(tabIndex);
            // The row's view may not be laid out yet; the header then keeps its current margins.
            if (viewHolder == null) return;
            if (viewHolder instanceof RecTabsStubModule.RecTabsStubViewHolder) {
                RecTabsStubModule.RecTabsStubViewHolder holder = (RecTabsStubModule.RecTabsStubViewHolder) viewHolder;
                final View itemView = holder.itemView;
                if (itemView == null) return;
                final int titleHeight = DisplayUtils.getHomeTitleHeight();
                //超过标题栏高度时才显示固定条目
                if (itemView.getTop() - titleHeight > 0) {
                    if (isAnim) {
                        headerLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
                                lp.setMargins(itemView.getLeft(), itemView.getTop() - titleHeight, 0, 0);
                                headerLayout.setLayoutParams(lp);
                            }
                        }, 10);

                    } else {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
                        lp.setMargins(itemView.getLeft(), itemView.getTop() - titleHeight, 0, 0);
                        headerLayout.setLayoutParams(lp);
                    }
                } else {
                    resetHeader();
                }
            }
        } else {
            //不可见 进行重置
            resetHeader();
        }
    }

    /**
     * Skips the layout request when the top margin is already zero; the left margin is cleared
     * together with it.
     */
    private void resetHeader() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) headerLayout.getLayoutParams();
        if (lp.topMargin == 0) {
            return;
        }
        lp.setMargins(0, 0, 0, 0);
        headerLayout.setLayoutParams(lp);
    }

    //查找tabsmodule在所有item modules里的位置
    private int findTabIndex() {
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            List<ItemModule> modules = adapter.getItems();
            for (int i = 0; i < modules.size(); i++) {
                ItemModule module = modules.get(i);
                if (module instanceof RecTabsStubModule) {
                    return i;
                }
            }
        }
        return -1;
    }


}
