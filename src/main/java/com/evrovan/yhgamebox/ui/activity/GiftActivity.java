/*
 * Hosts two pages in a ViewPager, the gift center at index 0 and the user's gifts at index 1, with
 * a two-button RadioGroup kept in step both ways: page changes check the matching button and
 * button changes move the pager. Clicks on the clear button go to the my-gifts fragment, which
 * serves as its click listener. The screen opens on the my-gifts page.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.MainPagerAdapter;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;
import com.evrovan.yhgamebox.ui.fragment.BooleanChangeListener;
import com.evrovan.yhgamebox.ui.fragment.TabGiftsCenterFragment;
import com.evrovan.yhgamebox.ui.fragment.GiftsMineTabFragment;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity implements BooleanChangeListener {
    private static final String TAG = GiftActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView clearButton;//整个界面没有
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private TabGiftsCenterFragment giftFragment;//礼包页面
    private GiftsMineTabFragment myGiftFragment;//我的礼物
    private MainPagerAdapter pagerAdapter;
    /**
     * Index order matters: 0 is the gift center, matching tab_left, and 1 is my gifts, matching
     * tab_right.
     */
    private List<RxFragment> fragments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        clearButton = (TextView) findViewById(R.id.tv_clear_my_gifts);
        // Shown on this screen; a click clears the user's gifts through the my-gifts page.
        clearButton.setVisibility(View.VISIBLE);
        tabGroup = (RadioGroup) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.mainViewPager);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tabGroup = (RadioGroup) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.mainViewPager);
        // On a fresh activity both fields are null here, so both fragments are created.
        if (giftFragment == null) {
            giftFragment = new TabGiftsCenterFragment();
        }
        if (myGiftFragment == null) {
            myGiftFragment = new GiftsMineTabFragment();
        }
        // The my-gifts fragment itself handles the clear button's clicks.
        clearButton.setOnClickListener(myGiftFragment);
        fragments = new ArrayList<>();
        fragments.add(giftFragment);
        fragments.add(myGiftFragment);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 checks the right button and any other page checks the left one.
                if (position == 1) {
                    tabGroup.check(R.id.tab_right);
                } else {
                    tabGroup.check(R.id.tab_left);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than tab_right moves to page 0.
                switch (checkedId) {
                    case R.id.tab_right:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.tab_left:
                    default:
                        viewPager.setCurrentItem(0);
                        break;
                }
            }
        });
        // Runs after both listeners are set, so moving from page 0 to 1 also checks tab_right;
        // that check calls setCurrentItem(1) again, which changes nothing.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onBooleanChanged(boolean b) {

    }
}
