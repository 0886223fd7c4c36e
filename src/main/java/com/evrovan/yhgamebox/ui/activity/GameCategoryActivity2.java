/*
 * Shows a title and a scrollable TabLayout bound to a ViewPager, with one GameListFragment per
 * category item fetched for the "type" extra. onCreate calls initViews first, because updateTitle
 * and the network callbacks use the views it finds, then loadCategoryItems. The response calls
 * setupTabs, which builds fragments and titles, installs the pager adapter, attaches custom tab
 * views and selects the tab whose id matches the "id" extra. Selecting a tab reports a stat
 * through reportTabStat and restyles labels through highlightTab, which marks the chosen tab and
 * resets all others.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.adapter.TabPagerAdapter;
import com.evrovan.yhgamebox.ui.fragment.GameListFragment;
import com.evrovan.yhgamebox.ui.view.DmShakeView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class GameCategoryActivity2 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GameCategoryActivity2.class.getSimpleName();

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleView;
    private TextView noNetTips;
    private DmShakeView dmTip;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String categoryType;
    /**
     * From the "id" extra, default 0; in "classify" mode the inserted "全部" tab also has id 0, so
     * with no extra the first tab is chosen.
     */
    private int categoryId;
    private TabPagerAdapter pagerAdapter;
    private int selectedTabIndex = 0;

    /**
     * tabTitles, tabFragments and categoryItems run in parallel: entry i of each belongs to tab i.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();
    private List<CategoryItemData> categoryItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_category2);

        // Must run before updateTitle, which writes to titleView.
        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            categoryType = intent.getStringExtra("type");
            categoryId = intent.getIntExtra("id", 0);
        }

        if (categoryType != null) {
            updateTitle(categoryType);
            loadCategoryItems(categoryType);
        }

        backButton.setOnClickListener(this);

        if(NetStatusReceiver.isConnected()){
            noNetTips.setVisibility(View.GONE);
        }else{
            noNetTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "classify", "collection" and "style" get fixed titles; any other type keeps the app name.
     */
    private void updateTitle(String type) {
        String title = getResources().getString(R.string.app_name);
        switch (type) {
            case "classify":
                title = "分类";
                break;
            case "collection":
                title = "合集";
                break;
            case "style":
                title = "画风";
                break;
        }
        titleView.setText(title);
    }

    private void loadCategoryItems(String type) {
        LifecycleTransformer onStopSignal = bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getCategoryItems(type, onStopSignal, new NetworkSubscriber() {

            @Override
            public void onNext(Object o) {
                handleData((DataInfo) o);
            }

            public void handleData(DataInfo<List<CategoryItemData>> dataInfo) {
                noNetTips.setVisibility(View.GONE);
                if (dataInfo == null) return;
                // Replaces the list with the response's list; a null or empty list leaves the
                // pager without an adapter and no tabs.
                categoryItems = dataInfo.getDatas();
                if (categoryItems != null && categoryItems.size() > 0) {
                    setupTabs();
                }
            }

            @Override
            public void onError(Throwable e) {
                noNetTips.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        backButton = ((ImageView) findViewById(R.id.iv_back));
        titleView = ((TextView) findViewById(R.id.tv_title));
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        noNetTips = (TextView) findViewById(R.id.no_net_tips);
        dmTip = (DmShakeView)findViewById(R.id.dm_tip);
        // When mobileGameShowState is 0 the shake view is hidden; any other value keeps it
        // visible, placed for the category list in gray mode.
        if (AppConstants.mobileGameShowState == 0){
            dmTip.setVisibility(View.GONE);
        }else {
            dmTip.setPos(DmShakeView.Pos.CATE_LIST);
            dmTip.setColorMode(DmShakeView.ColorMode.GRAY);
        }
    }

    private void setupTabs() {
        selectedTabIndex = 0;
        if ("classify".equals(categoryType)) {
            CategoryItemData category = new CategoryItemData();
            category.setId(0);
            category.setName("全部");
            // Only for "classify" an extra first tab with id 0 is prepended, shifting every server
            // item right by one so tab i still matches categoryItems index i.
            categoryItems.add(0, category);
        }
        // The break makes the first id match win; with no match the first tab (index 0) is used.
        for (int i = 0; i < categoryItems.size(); i++) {
            if (categoryItems.get(i).getId() == categoryId) {
                selectedTabIndex = i;
                break;
            }
        }
        for (int i = 0; i < categoryItems.size(); i++) {
            CategoryItemData data = categoryItems.get(i);
            GameListFragment gameListFragment = GameListFragment.newInstance(data, categoryType);
            tabFragments.add(gameListFragment);
            tabTitles.add(data.getName());
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setTitles(tabTitles);
        pagerAdapter.setFragments(tabFragments);
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per pager page, so the tab count equals the categoryItems size.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                // The pager is moved without smooth scrolling, so a tab click jumps straight to
                // its page.
                viewPager.setCurrentItem(tabIndex, false);
                reportTabStat(tabIndex);
                // The parent of the custom view is the tab's own view, which carries the index tag
                // highlightTab needs.
                if (tab.getCustomView() != null) {
                    View tabView = (View) tab.getCustomView().getParent();
                    highlightTab(tabView);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                reportTabStat(tabIndex);
                if (tab.getCustomView() != null) {
                    View tabView = (View) tab.getCustomView().getParent();
                    highlightTab(tabView);
                }
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
                if (tab.getCustomView() != null) {
                    View parent = (View) tab.getCustomView().getParent();
                    final int tabIndex = i;
                    // The tag lets highlightTab tell which tab to keep highlighted; the click
                    // listener here only restyles labels.
                    parent.setTag(tabIndex);
                    parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            highlightTab(v);
                        }
                    });

                }
            }
        }
        // Selecting tab 0 when it is already the current tab fires onTabReselected instead, which
        // reports and highlights but leaves the pager where it is, already on page 0.
        tabLayout.getTabAt(selectedTabIndex).select();
    }

    private void reportTabStat(int tabIndex){
        // Ignores out-of-range indexes; the id is sent as a string, for example id 7 becomes "7".
        // Types other than the three listed report nothing.
        if(tabIndex >= 0 && tabIndex < categoryItems.size()){
            CategoryItemData tabData = categoryItems.get(tabIndex);
            switch (categoryType) {
                case "classify" :
                    StatTracker.getInstance().trackCategoryClick("tab_classifylist", tabData.getName(), tabData.getId()+"");
                    break;
                case "style" :
                    StatTracker.getInstance().trackStyleClick("tab_stylelist", tabData.getName(), tabData.getId()+"");
                    break;
                case "collection" :
                    StatTracker.getInstance().trackCollectionClick("tab_collectionlist", tabData.getName(), tabData.getId()+"");
                    break;
            }
        }
    }

    /**
     * v must carry the Integer index tag set in setupTabs; the loop resets colors on every tab
     * with a custom view except that index.
     */
    private void highlightTab(View v){
        TextView tvGameType = (TextView)v.findViewById(R.id.tab_game_type);
        tvGameType.setTextColor(v.getResources().getColor(R.color.tab_text_selected));
        tvGameType.setBackgroundResource(R.drawable.tab_yuan_blue);
        Integer viewTag = (Integer) v.getTag();
        for(int i = 0; i < tabLayout.getTabCount(); i++){
            if(i != viewTag) {
                TabLayout.Tab tempTab = tabLayout.getTabAt(i);
                if (tempTab.getCustomView() != null) {
                    View tabView = (View) tempTab.getCustomView().getParent();
                    TextView tv = (TextView) tabView.findViewById(R.id.tab_game_type);
                    tv.setTextColor(tabView.getResources().getColor(R.color.tab_text_unselect));
                    tv.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
