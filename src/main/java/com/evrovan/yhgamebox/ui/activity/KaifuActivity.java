package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.TabPagerAdapter;
import com.evrovan.yhgamebox.ui.fragment.KaifuListFragment;
import com.evrovan.yhgamebox.ui.view.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The open-server sheet: a "today" and a "tomorrow" tab, each a KaifuListFragment.
 */
public class KaifuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaifu);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setCenterNameText(getString(R.string.kaifu_sheet));
        titleView.hideDmTip();
        titleView.setOnTitleViewClickListener(new TitleView.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(KaifuListFragment.newInstance("today"));
        fragments.add(KaifuListFragment.newInstance("tomorrow"));
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setTitles(Arrays.asList(getString(R.string.kaifu_today), getString(R.string.kaifu_tomorrow)));
        pagerAdapter.setFragments(fragments);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
