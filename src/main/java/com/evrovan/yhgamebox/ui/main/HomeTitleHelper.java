/*
 * Fades a TitleView from a transparent or title_bg_start background to solid white as the attached
 * RecyclerView scrolls. Along the way it switches the back icon, the DmShakeView color mode and
 * the center title color. Each scroll callback measures the first item's offset, picks a
 * transparent, fading or solid state and calls applyStyle. That method restyles fully only when
 * the state differs from lastState, and otherwise tracks alpha while fading. The constructor sets
 * the starting background itself, because the first update at the top matches the initial
 * lastState and changes nothing.
 */
package com.evrovan.yhgamebox.ui.main;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.view.DmShakeView;
import com.evrovan.yhgamebox.ui.view.TitleView;
import com.evrovan.yhgamebox.utils.DisplayUtils;

/**
 * 首页标题栏的管理
 * computeScrollOffset方法计算当前滚动距离，滚动规则根据applyStyle进行刷新
 */

public class HomeTitleHelper extends RecyclerView.OnScrollListener {

    private static final String TAG = "HomeTitleHelper";
    private static final int STATE_TRANSPARENT = 0;
    private static final int STATE_FADING = 1;
    private static final int STATE_SOLID = 2;

    /**
     * Replaced by the constructor's maxOffset argument.
     */
    private int maxOffset = DisplayUtils.getBannerHeight();
    private RecyclerView recyclerView;
    private int lastState = STATE_TRANSPARENT;
    private int currentState = STATE_TRANSPARENT;
    /**
     * Picks the top-state background: the transparent color when true, the title_bg_start drawable
     * otherwise.
     */
    private boolean transparentStart;
    private TitleView titleView;

    public HomeTitleHelper(TitleView titleView, int maxOffset, boolean delayed, boolean transparent) {
        this.titleView = titleView;
        this.maxOffset = maxOffset;
        this.transparentStart = transparent;
        if (transparentStart) {
            this.titleView.setBackgroundResource(R.color.transparent);
        } else {
            this.titleView.setBackgroundResource(R.drawable.title_bg_start);
        }
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(this);
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            this.recyclerView.addOnScrollListener(this);
        }
    }

    private void applyStyle(int state,int scrollOffset,float alpha) {
        ImageView backView = titleView.getBackView();
        DmShakeView dmTipView = titleView.getDmTipView();
        TextView centerNameView = titleView.getCenterNameView();

        switch (state) {
            case STATE_TRANSPARENT:
                //只有和上次不同时才会进行修改效果展示
                if (lastState != state) {
                    // Overridden by the background resource set right after.
                    titleView.setBackgroundColor(Color.argb(1,255,255,255));
                    if (transparentStart) {
                        //透明
                        titleView.setBackgroundResource(R.color.transparent);
                    } else {
                        //渐变
                        titleView.setBackgroundResource(R.drawable.title_bg_start);
                    }
                    if (dmTipView != null) {
                        dmTipView.setColorMode(DmShakeView.ColorMode.WHITE);
                    }
                    if (backView != null) {
                        backView.setImageResource(R.drawable.icon_return_start);
                    }
                    if (centerNameView != null) {
                        // Alpha 1 of 255 leaves the center title practically invisible at the top.
                        centerNameView.setTextColor(Color.argb(1,46, 46, 46));
                    }
                }
                break;

            case STATE_FADING:
                // Entering the fading state only swaps the back icon; color changes start with the
                // next scroll event.
                if (lastState != state) {
                    if (backView != null) {
                        backView.setImageResource(R.drawable.icon_return_end);
                    }
                } else {
                    // Example: maxOffset 300 and offset 150 give alpha 127, a half-opaque white
                    // bar.
                    titleView.setBackgroundColor(Color.argb((int)alpha, 255, 255, 255));
                    if (centerNameView != null) {
                        centerNameView.setTextColor(Color.argb((int)alpha, 46, 46, 46));
                    }
                }
                break;

            case STATE_SOLID:
                if (lastState != state) {
                    //修改为纯白色
                    titleView.setBackgroundColor(Color.WHITE);
                    if (backView != null) {
                        backView.setImageResource(R.drawable.icon_return_end);
                    }
                    if (dmTipView != null) {
                        dmTipView.setColorMode(DmShakeView.ColorMode.GRAY);
                    }
                    if (centerNameView != null) {
                        centerNameView.setTextColor(Color.argb(255, 46, 46, 46));
                    }
                }
                break;
        }
    }

    private void updateTitleState() {
        // An offset of -1, returned when no list is attached, falls into the transparent state.
        final int scrollOffset = computeScrollOffset();

        // 计算透明度变化
        float alpha = 255 * ((float) scrollOffset / maxOffset);
        //滑动样式的改变有三种状态
        if (scrollOffset <= 10) {
            currentState = STATE_TRANSPARENT;
        } else if (scrollOffset > 10 && scrollOffset <= maxOffset) {
            currentState = STATE_FADING;
        } else {
            currentState = STATE_SOLID;
        }

        //根据状态刷新样式
        applyStyle(currentState, scrollOffset, alpha);

        if (lastState != currentState) {
            lastState = currentState;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        updateTitleState();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        updateTitleState();
    }

    /**
     * 计算当前滚动距离
     * @return  -1 无效值
     */
    public int computeScrollOffset() {
        // Measures only item 0: while it is first visible, the result is how far its top has moved
        // above the list. Otherwise the result is maxOffset + 10, so any later first item yields
        // the solid state.
        int offset = -1;
        if (null != recyclerView) {
            LinearLayoutManager manager
                    = (LinearLayoutManager) recyclerView.getLayoutManager();
            final int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
            View itemView = manager.findViewByPosition(firstVisibleItemPosition);

            if (firstVisibleItemPosition == 0) {
                return 0 - itemView.getTop();
            } else if (firstVisibleItemPosition > 0) {
                return maxOffset + 10;
            }
        }
        return offset;
    }


}
