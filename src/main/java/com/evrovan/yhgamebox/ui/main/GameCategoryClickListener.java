/*
 * Callback receiving the clicked view, outpos, the GameCategory and a position when a category
 * entry is clicked.
 */
package com.evrovan.yhgamebox.ui.main;

import android.view.View;

import com.evrovan.yhgamebox.pojo.GameCategory;

/**
 *游戏分类点击处理
 */

public interface GameCategoryClickListener {

    void onCategoryClick(View view, int outpos, GameCategory gameCategory, int position);

}
