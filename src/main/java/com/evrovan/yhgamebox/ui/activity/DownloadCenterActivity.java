package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.MainPagerAdapter;
import com.evrovan.yhgamebox.ui.fragment.DownloadFragment;
import com.evrovan.yhgamebox.ui.fragment.InstalledFragment;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Download centre: downloads (page 0) and installed games (page 1), switched by a two-button radio
 * group. Opened from MineFragment and DmShakeView.
 */
public class DownloadCenterActivity extends BaseActivity {

    private RadioGroup tabGroup;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_center);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabGroup = (RadioGroup) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.mainViewPager);

        List<RxFragment> fragments = new ArrayList<>();
        fragments.add(new DownloadFragment());
        fragments.add(new InstalledFragment());
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabGroup.check(position == 1 ? R.id.tab_right : R.id.tab_left);
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                viewPager.setCurrentItem(checkedId == R.id.tab_right ? 1 : 0);
            }
        });
    }
}
