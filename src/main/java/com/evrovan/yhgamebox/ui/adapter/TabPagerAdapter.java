/*
 * Pages a list of fragments in a ViewPager through FragmentStatePagerAdapter, and provides tab
 * titles and custom tab views from a separate title list. setFragments must be called before the
 * pager asks for its count, and setTitles before any title or tab view is requested.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter{

    // 装ViewPager里面的页面
    private List<Fragment> fragments;
    private List<String> titles;
    private LayoutInflater inflater;

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public TabPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Wrapping by the title count lets fewer titles repeat across more pages; 2 titles over 4
        // pages give titles 0, 1, 0, 1.
        return titles.get(position % titles.size());
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public View createTabView(int position){
        // Inflated without a parent; the caller places the returned view into its tab.
        View tabView = inflater.inflate(R.layout.item_rec_tab,null);
        TextView tab = (TextView) tabView.findViewById(R.id.tab_game_type);
        // Unlike getPageTitle, this does not wrap the position, so it must be smaller than the
        // number of titles.
        String text = titles.get(position);
        tab.setText(text);
        return tabView;
    }




}
