/*
 * Serves a view pager's pages from a fragment list handed in through setFragments; getItem and
 * getFragment read the same list by position.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrovan.yhgamebox.ui.fragment.RxFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts out null, so getCount throws until setFragments has been called.
     */
    List<RxFragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public void setFragments(List<RxFragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public RxFragment getFragment(int index) {
        return fragments.get(index);
    }
}
