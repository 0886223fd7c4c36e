/*
 * Restyles the home title bar as the list scrolls and shows the login state in it. Each scroll
 * callback measures how far the first item has scrolled and maps that to one of three states (top,
 * fading or solid) plus an alpha. applyStyle swaps icons and colors only on state changes, except
 * while fading, when the background and name text follow the alpha. Login events reach
 * setLoginStatus on the main thread through the bus that the constructor registers with, and
 * unregisterBus ends that registration.
 */
package com.evrovan.yhgamebox.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.core.BusProvider;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.ui.view.DmShakeView;
import com.evrovan.yhgamebox.ui.view.TitleBar;
import com.evrovan.yhgamebox.utils.DisplayUtils;

/**
 * 首页标题栏的管理
 * computeScrollOffset方法计算当前滚动距离，滚动规则根据applyStyle进行刷新
 */


public class HomeTitleBarHelper extends RecyclerView.OnScrollListener {

    private static final String TAG = "e";
    private static final int STATE_TOP = 0;
    private static final int STATE_FADING = 1;
    private static final int STATE_SOLID = 2;

    /**
     * Scroll distance at which the bar becomes fully opaque, taken from the banner height.
     */
    private int maxOffset = DisplayUtils.getBannerHeight();
    private RecyclerView recyclerView;
    /**
     * Compared with the new state inside applyStyle and updated only afterwards, so applyStyle
     * sees the previous state.
     */
    private int lastState = STATE_TOP;
    private int currentState = STATE_TOP;

    private TitleBar titleBar;
    private Activity activity;
    int scrollOffset;
    float alpha;
    /**
     * Read by applyTransparentStyle; true leaves the bar fully transparent at the top.
     */
    boolean transparent;

    public HomeTitleBarHelper(TitleBar titleBar, Activity activity) {
        this.titleBar = titleBar;
        this.activity = activity;
        this.transparent = true;
        BusProvider.getBus().register(this);
    }

    /**
     * Logged in: shows the account name and loads the avatar URL circle-cropped, with a fallback
     * drawable on error. Logged out: shows the account name, or a fixed guest label when the name
     * is empty, plus the white default avatar.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("tag_login_status")}
    )
    public void setLoginStatus(Boolean isLoggedIn) {
        if (isLoggedIn) {
            Account mAccount = AccountManager.getInstance().getAccount();
            titleBar.userNameView.setText(mAccount.getUserName());
            String headerUrl = AccountManager.getInstance().getAccount().getHeadUrl();
            RequestOptions options = RequestOptions.errorOf(R.drawable.avatar).circleCrop();
            Glide.with(GameBoxApp.getInstance()).load(headerUrl)
                    .apply(options).into(titleBar.userImage);
        } else {
            Account account = AccountManager.getInstance().getAccount();
            if (account != null) {
                if (TextUtils.isEmpty(account.getUserName())) {
                    titleBar.userNameView.setText("游客登录");
                } else {
                    titleBar.userNameView.setText(account.getUserName());
                }
            }
            titleBar.userImage.setImageResource(R.drawable.avatar_white);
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

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        applyTransparentStyle();
    }

    /**
     * When not transparent, gives the bar the same white background and gray icons as the solid
     * state, and the black default avatar if nobody is logged in.
     */
    private void applyTransparentStyle() {
        if (transparent) {
            // A color value of 0 is fully transparent.
            titleBar.setBackgroundColor(0);
        } else {
            titleBar.setBackgroundColor(Color.WHITE);
            if (!AccountManager.getInstance().isLoggedIn()) {
                Glide.with(activity).load(R.drawable.avatar_black)
                        .into(titleBar.userImage);
            }
            titleBar.userNameView.setTextColor(Color.argb(255, 34, 34, 34));
            titleBar.dmTipView.setColorMode(DmShakeView.ColorMode.GRAY);
            Glide.with(activity).load(R.drawable.search_gray)
                    .into(titleBar.searchView);
            Glide.with(activity).load(R.drawable.kaifu_gray)
                    .into(titleBar.kaifuView);
        }
    }

    /**
     * Icons and images load only when the state changes, not on every scroll event.
     */
    private void applyStyle(int state,int scrollOffset,float alpha) {

        switch (state) {
            case STATE_TOP:
                if (lastState != state) {

                    if (!AccountManager.getInstance().isLoggedIn()) {
                        Glide.with(activity).load(R.drawable.avatar_white)
                                .into(titleBar.userImage);
                    }

                    titleBar.userNameView.setTextColor(Color.argb(255, 255, 255, 255));
                    titleBar.dmTipView.setColorMode(DmShakeView.ColorMode.WHITE);
                    Glide.with(activity).load(R.drawable.search)
                            .into(titleBar.searchView);
                    Glide.with(activity).load(R.drawable.kaifu_white)
                            .into(titleBar.kaifuView);

                    // With transparent false, this loads the gray icons and the white background,
                    // which replace the white look just set.
                    applyTransparentStyle();
                }
                break;

            case STATE_FADING:
                // The first fading event changes nothing; from the next one on, the background and
                // name alpha track the scroll.
                if (lastState != state) {

                } else {
                    titleBar.setBackgroundColor(Color.argb((int)alpha, 255, 255, 255));
                    if (titleBar.userNameView != null) {
                        titleBar.userNameView.setTextColor(Color.argb((int)alpha, 46, 46, 46));
                    }

                }
                break;

            case STATE_SOLID:
                if (lastState != state) {
                    //修改为纯白色
                    titleBar.setBackgroundColor(Color.WHITE);

                    if (!AccountManager.getInstance().isLoggedIn()) {
                        Glide.with(activity).load(R.drawable.avatar_black)
                                .into(titleBar.userImage);
                    }

                    titleBar.userNameView.setTextColor(Color.argb(255, 34, 34, 34));
                    titleBar.dmTipView.setColorMode(DmShakeView.ColorMode.GRAY);
                    Glide.with(activity).load(R.drawable.search_gray)
                            .into(titleBar.searchView);
                    Glide.with(activity).load(R.drawable.kaifu_gray)
                            .into(titleBar.kaifuView);
                }
                break;
        }
    }

    /**
     * 恢复默认样式
     */
    public void resetState() {
        // -1 matches no state, so the next applyStyle treats the current state as new and
        // reapplies its full style.
        lastState = -1;
        updateTitleState();
    }

    private void updateTitleState() {
        scrollOffset = computeScrollOffset();

        // 计算透明度变化
        alpha = 255 * ((float) scrollOffset / maxOffset);
        //滑动样式的改变有三种状态
        if (scrollOffset <= 10) {
            currentState = STATE_TOP;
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
        // Measures only item 0: while it is the first visible item, the offset is how far its top
        // has moved above the list. Once a later item is first, the fixed value maxOffset + 10
        // forces the solid state.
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

    /**
     * Undoes the constructor's registration so login events stop reaching this helper.
     */
    public void unregisterBus() {
        BusProvider.getBus().unregister(this);
    }
}
