/*
 * Hosts two pages, a gift center and a "mine" page, in a ViewPager and keeps a two-button
 * RadioGroup in step with it. The layout is inflated only once and then reused. setupViews still
 * runs on every onCreateView call: it rebuilds the page list and the adapter but keeps the same
 * two child fragments. Selecting a page checks the matching radio button, and checking a button
 * moves the pager, so each side drives the other.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends RxFragment {
    private static final String TAG = "TabOriginGifsFragment";

    private MainPagerAdapter adapter;
    private List<RxFragment> fragments = null;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private TabGiftsCenterFragment leftFragment;
    private GiftsMineTabFragment rightFragment;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across view recreation, so a later onCreateView returns the same view,
        // and setupViews looks up and rewires its children again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gift, container, false);
        }
        setupViews();
        return rootView;
    }

    private void setupViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.mainViewPager_gifts);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.tabs_gifts);
        // Child fragments are created once per GiftFragment instance and put into each newly built
        // adapter.
        if (leftFragment == null) {
            leftFragment = new TabGiftsCenterFragment();
        }
        if (rightFragment == null) {
            rightFragment = new GiftsMineTabFragment();
        }
        fragments = new ArrayList<>();
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        // Pages are added through this fragment's child fragment manager.
        adapter = new MainPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // Clearing first stops repeated setupViews calls from stacking listeners on a reused
        // pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Any position other than 1 maps to the left tab.
                if (position != 1) { // current item 0
                    tabGroup.check(R.id.tab_left_gifts);
                } else {
                    tabGroup.check(R.id.tab_right_gifts);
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
                // Any other id, including -1 from a cleared group, goes to page 0.
                if (checkedId == R.id.tab_right_gifts) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }

            }
        });
        // Each setup starts on the first page.
        viewPager.setCurrentItem(0);
    }
}
