/*
 * A top-level screen with two pages, online games and install-to-play, held in a ViewPager and
 * linked both ways to a two-button RadioGroup. When AppConstants.mobileGameShowState is 0, the
 * install tab and the tip view are hidden and the install page is not created. The fragment
 * listens on RxBus for "mobile_game_show" from creation to destruction, and hides the tip when
 * that event arrives. Hide and show changes are passed on to the install page only while its tab
 * is checked.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.ui.activity.SearchActivity;
import com.evrovan.yhgamebox.ui.adapter.MainPagerAdapter;
import com.evrovan.yhgamebox.ui.view.DmShakeView;

import java.util.ArrayList;
import java.util.List;

public class AllGameFragment extends RxFragment {
    public static String TAG = "a";

    private View rootView;
    private RadioGroup tabGroup;
    private RadioButton onlineTab, installTab;
    private ViewPager viewPager;

    private MainPagerAdapter pagerAdapter;
    private List<RxFragment> fragments;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private NewCategoryFragment onlineFragment;
    private InstallPlayFragment installFragment;

    private ImageView searchIcon;
    private DmShakeView dmTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept for the fragment's life. initViews and setupPager still run on
        // every view creation, which finds the views again and rebuilds the pager adapter and
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_all_game, container, false);
        }

        initViews();
        setupPager();
        return rootView;
    }

    private void initViews() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.tabs_all_game);
        onlineTab = (RadioButton) rootView.findViewById(R.id.tab_left_online_play);
        installTab = (RadioButton) rootView.findViewById(R.id.tab_right_install_play);
        viewPager = (ViewPager) rootView.findViewById(R.id.mainViewPager_all_games);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        dmTip = (DmShakeView) rootView.findViewById(R.id.dm_tip);
        // State 0 hides the tip; any other value places it for the home-category spot in gray.
        if(AppConstants.mobileGameShowState == 0) dmTip.setVisibility(View.GONE);
        else{
            dmTip.setPos(DmShakeView.Pos.HOME_CATE);
            dmTip.setColorMode(DmShakeView.ColorMode.GRAY);
        }
    }

    private void setupPager(){
        // Child fragments are created once and reused on later calls to setupPager.
        if (onlineFragment == null) {
            onlineFragment = new NewCategoryFragment();
        }

        // At state 0 the install tab is hidden and no install fragment is created, so the pager
        // has only the online page. A fragment created on an earlier call is kept, however.
        if (AppConstants.mobileGameShowState == 0) installTab.setVisibility(View.GONE);
        else if (installFragment == null) installFragment = new InstallPlayFragment();

        fragments = new ArrayList<RxFragment>();

        if (onlineFragment != null) {
            fragments.add(onlineFragment);
        }

        if (installFragment != null) {
            fragments.add(installFragment);
        }

        // The pager uses the activity's fragment manager, not this fragment's child manager.
        pagerAdapter = new MainPagerAdapter(getActivity().getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);

        viewPager.setAdapter(pagerAdapter);
        // Removing the previous listener keeps repeated setupPager calls from stacking page
        // listeners on the same pager.
        if (pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 maps to the install tab and any other page to the online tab. With only
                // one page, the online tab is always the one checked.
                if(position!=1){
                    tabGroup.check(R.id.tab_left_online_play);
                }else{
                    tabGroup.check(R.id.tab_right_install_play);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Radio selection drives the pager, and the checked tab's label gets fake-bold text while
        // the other loses it.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.tab_right_install_play){
                    viewPager.setCurrentItem(1);
                    installTab.getPaint().setFakeBoldText(true);
                    onlineTab.getPaint().setFakeBoldText(false);
                }else{
                    viewPager.setCurrentItem(0);
                    installTab.getPaint().setFakeBoldText(false);
                    onlineTab.getPaint().setFakeBoldText(true);
                }
            }
        });

        //默认选中线上玩游戏
        viewPager.setCurrentItem(0);
        // The bold state is set directly here, because this path never checks a radio button and
        // so never fires the listener above.
        installTab.getPaint().setFakeBoldText(false);
        onlineTab.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is hidden with the install tab checked, the install page is told it is
        // invisible. When it is shown again with that tab checked, the install list is refreshed.
        // The online page receives neither call.
        if(hidden){
            if(tabGroup != null && tabGroup.getCheckedRadioButtonId() == R.id.tab_right_install_play) {
                if (installFragment != null) {
                    installFragment.onInvisible();
                }
            }
        }else{
            if(tabGroup != null && tabGroup.getCheckedRadioButtonId() == R.id.tab_right_install_play) {
                if (installFragment != null) {
                    installFragment.refreshList();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscription alive across view
        // recreation, which is why the handler checks dmTip for null.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(
            tags = {
                    @Tag("mobile_game_show")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onMobileGameShowChange(Integer integer) {
        // Any posted value hides the tip; the Integer itself is ignored.
        if(dmTip!=null) dmTip.setVisibility(View.GONE);
    }
}
