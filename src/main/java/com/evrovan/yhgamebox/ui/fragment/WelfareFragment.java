/*
 * Hosts an activities page and a GiftFragment in a ViewPager and keeps a two-button RadioGroup in
 * step with it, drawing the checked tab in fake bold. The layout is inflated only once and then
 * reused. On every onCreateView, bindViews looks up the tabs and pager, and setupViewPager then
 * rebuilds the page list and adapter while keeping the same two child fragments. The page listener
 * checks the matching button, and the checked listener moves the pager and swaps the bold styling,
 * so the pager and the tabs drive each other.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelfareFragment extends RxFragment {
    public static final String TAG = "w";
    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;
    private View rootView;
    private MainPagerAdapter adapter;
    private List<RxFragment> fragments;
    private ViewPager viewPager;
    private TabActivitiesFragment leftFragment;
    private GiftFragment giftFragment;

    /**
     * A public no-argument constructor lets the system re-create the fragment.
     */
    public WelfareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is reused across view recreation, and its children are looked up and rewired on
        // each call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_welfare, container, false);
        }
        bindViews();
        setupViewPager();
        return rootView;
    }

    private void bindViews() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.tabs);
        leftTab = (RadioButton) rootView.findViewById(R.id.tab_left);
        rightTab = (RadioButton) rootView.findViewById(R.id.tab_right);
        viewPager = (ViewPager) rootView.findViewById(R.id.mainViewPager);

    }

    private void setupViewPager() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.mainViewPager);
        // Child fragments are created once per WelfareFragment instance and put into each new
        // adapter.
        if (leftFragment == null) {
            leftFragment = new TabActivitiesFragment();
        }
        if (giftFragment == null) {
            giftFragment = new GiftFragment();
        }
        fragments = new ArrayList<>();
        fragments.add(leftFragment);
        fragments.add(giftFragment);
        // Pages go to this fragment's child fragment manager.
        adapter = new MainPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // Clearing first stops repeated setups from stacking page listeners on a reused pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Any position other than 1 maps to the left tab.
                if (position != 1) { // current item 0
                    tabGroup.check(R.id.tab_left);
                } else {
                    tabGroup.check(R.id.tab_right);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fake bold is set on each button's paint, so exactly one tab is drawn bold after
                // every change.
                if (checkedId == R.id.tab_right) {
                    viewPager.setCurrentItem(1);
                    rightTab.getPaint().setFakeBoldText(true);
                    leftTab.getPaint().setFakeBoldText(false);
                } else {
                    viewPager.setCurrentItem(0);
                    rightTab.getPaint().setFakeBoldText(false);
                    leftTab.getPaint().setFakeBoldText(true);
                }

            }
        });
        // The pager starts on the first page, and the left tab is made bold directly here to match
        // it.
        viewPager.setCurrentItem(0);
        rightTab.getPaint().setFakeBoldText(false);
        leftTab.getPaint().setFakeBoldText(true);
    }

}
