/*
 * Full-screen image viewer. The launching intent's info extra supplies a list of image URLs and a
 * start index. onCreate builds one ImageView per URL plus a row of dot indicators, and a ViewPager
 * pages through those prebuilt views. Images are loaded through Glide and set on their views as
 * the bitmaps arrive, and onPageSelected moves the highlighted dot. Leaving fades out through the
 * overridden finish.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.BigPicsInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.utils.DisplayUtils;

import java.util.List;

/**
 * 大图页面
 */
public class BigPicActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    List<String> imgUrls;//图片地址列表
    private ViewPager viewPager;
    /**
     * Same length as imgUrls; indicators[i] marks page i.
     */
    private ImageView[] indicators;//指引ImageView
    /**
     * Created once in onCreate and reused by the adapter, so each page always shows the same view
     * instance.
     */
    private ImageView[] pageImages;//存放各个图片
    /**
     * Page shown first; it is read from info and passed to setCurrentItem at the end of onCreate,
     * and stays 0 when there is no info.
     */
    int startIndex;

    ImageView ivBack;
    GameInfo gameInfo;
    int screenWidth;
    int contentHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_pic);

        LinearLayout group = (LinearLayout) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("info")) {
                BigPicsInfo info = (BigPicsInfo) intent.getSerializableExtra("info");
                if (null != info) {
                    imgUrls = info.getImgs();
                    startIndex = info.getIndex();
                }
            }

            if (intent.hasExtra("gameInfo")) {
                gameInfo = (GameInfo) intent.getSerializableExtra("gameInfo");
            }
        }
        screenWidth = DisplayUtils.getScreenWidth();
        contentHeight = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight();

        // imgUrls must be non-null here, so the intent is expected to carry info with a list of
        // images.
        indicators = new ImageView[imgUrls.size()];
        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each dot is 20 by 20 pixels with 20 pixels of margin on either side; only the first
            // starts focused.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(20, 0, 20, 0);
            imageView.setLayoutParams(params);
            indicators[i] = imageView;
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            group.addView(imageView);
        }


        pageImages = new ImageView[imgUrls.size()];
        for (int i = 0; i < pageImages.length; i++) {
            final ImageView pageImage = new ImageView(this);
            pageImages[i] = pageImage;
            // Uses the application context, so the requests follow the app's lifecycle rather than
            // this activity's; Integer.MIN_VALUE for width and height asks Glide for the original
            // size.
            Glide.with(GameBoxApp.getInstance())
                    .asBitmap()
                    .load(imgUrls.get(i))
                    .into(new SimpleTarget(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            // Casts the untyped resource to Bitmap and sets it on the view
                            // captured for this index.
                            a((Bitmap) resource, transition);
                        }

                        public void a(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            pageImage.setImageBitmap(resource);
                        }
                    });

        }

        viewPager.setAdapter(new PicPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(startIndex);
    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering; at 90, a 100 by 50 bitmap
     * comes back 50 by 100.
     */
    public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    private void lockOrientation(String rotate) {
        int current = getResources().getConfiguration().orientation;
        // The value "1" requests sensor landscape unless the current orientation is undefined; any
        // other value, null included, requests sensor portrait.
        if ("1".equals(rotate)) {
            if (current != Configuration.ORIENTATION_UNDEFINED) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    public class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgUrls.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageImages[position % pageImages.length]);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // Any exception from addView, such as the view already having a parent, is ignored,
            // and the same view is returned either way.
            try {
                ((ViewPager) container).addView(pageImages[position % pageImages.length], 0);
            } catch (Exception e) {
            }
            return pageImages[position % pageImages.length];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so comparing identity is enough.
            return view == object;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade-out to every finish, including the back icon and the base class's close
        // broadcast.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position % pageImages.length);
    }

    /**
     * 根据position，更新指引imageView的选中状态
     *
     * @param position
     */
    private void updateIndicator(int position) {
        // Exactly one dot, the one at position, is focused; a position outside the range leaves
        // every dot unfocused.
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }


}
