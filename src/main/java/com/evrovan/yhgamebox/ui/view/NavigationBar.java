/*
 * Bottom navigation bar that inflates a layout of NavigationBarItem children, tags each with its
 * position and routes their clicks to onClick. The first child starts selected. A click moves the
 * selection, records the index in a static field readable through getCurrentIndex, plays the
 * item's icon animation, and tells the listener the index and whether the tapped item was already
 * selected. setDefault changes the selection without animation or notification.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.yhgamebox.R;

public class NavigationBar extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so it is shared by every NavigationBar instance and readable without a reference to
     * one.
     */
    private static int currentIndex;

    private Context context;
    private LinearLayout navLayout;
    private NavigationBarItem homeItem;
    private NavigationBarItem welfareItem;
    private NavigationBarItem categoryItem;
    private NavigationBarItem mineItem;

    private NavigationBarItem selectedItem = null;
    private OnNavigationListener listener;

    public NavigationBar(Context context) {
        super(context);
        init(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.navigation_bar_layout, this, true);
        navLayout = (LinearLayout) findViewById(R.id.navigation_layout);
        homeItem = (NavigationBarItem) findViewById(R.id.homeItem);
        welfareItem = (NavigationBarItem) findViewById(R.id.welfareItem);
        categoryItem = (NavigationBarItem) findViewById(R.id.categoryItem);
        mineItem = (NavigationBarItem) findViewById(R.id.mineItem);
        // Every child of navigation_layout is cast to NavigationBarItem, and its tag holds the
        // index that onClick reads back.
        for (int i = 0; i < navLayout.getChildCount(); i++) {
            NavigationBarItem child = (NavigationBarItem) navLayout.getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(this);
            if (i == 0) {
                selectedItem = child;
                selectedItem.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // True when the already selected item is tapped again; the selection still goes through
        // the same steps.
        boolean doubleClick = selectedItem.equals(v);

        selectedItem.setSelected(false);
        v.setSelected(true);
        selectedItem = (NavigationBarItem) v;

        // The index record and icon animation happen only when a listener is set.
        if (listener != null) {
            int index = (Integer) selectedItem.getTag();
            NavigationBar.currentIndex = index;
            selectedItem.updateIcon(index);
            listener.onNavigationSelected(index, doubleClick);
        }
    }

    /**
     * Indexes 0 to 3 map to home, welfare, category and mine; any other index is ignored.
     */
    public void setItemTip(int index, boolean isVisible) {
        switch (index) {
            case 0:
                homeItem.setTipVisible(isVisible);
                break;
            case 1:
                welfareItem.setTipVisible(isVisible);
                break;
            case 2:
                categoryItem.setTipVisible(isVisible);
                break;
            case 3:
                mineItem.setTipVisible(isVisible);
                break;
            default:
                break;
        }
    }

    /**
     * Out-of-range indexes are ignored; no listener call or icon animation happens here.
     */
    public void setDefault(int index) {
        if (index < 0 || index >= navLayout.getChildCount()) {
            return;
        }
        NavigationBarItem selected = (NavigationBarItem) navLayout.getChildAt(index);
        selectedItem.setSelected(false);
        selected.setSelected(true);
        selectedItem = selected;
        NavigationBar.currentIndex = index;
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        this.listener = listener;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public interface OnNavigationListener {
        public void onNavigationSelected(int index, boolean doubleClick);
    }
}
