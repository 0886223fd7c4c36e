/*
 * One navigation entry made of an icon, a label and a tip badge inflated from a layout. The label
 * and icon come from XML attributes. updateIcon replaces the icon with an animation chosen by
 * index and starts it. After 1440 ms it puts back the selector drawable for that index through a
 * Handler, so the icon follows the selected state again.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;

public class NavigationBarItem extends LinearLayout {
    private static final String TAG = "NavigationBarItem";

    private ImageView iconView;
    private TextView nameView;
    private ImageView tipView;

    /**
     * Created on the constructing thread, normally the UI thread, so the delayed reset runs there.
     */
    Handler handler = new Handler();

    /**
     * Captured once and used later by the delayed reset.
     */
    final Resources resources = getResources();

    public NavigationBarItem(Context context) {
        super(context);
        init(null);
    }

    public NavigationBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NavigationBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_bar_item, this, true);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        tipView = (ImageView) findViewById(R.id.iv_navigation_tip);

        if (attrs != null) {
            Context context = getContext();
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationBarItem);
            if (typedArray != null) {
                // Index 0 of the NavigationBarItem styleable is the label and index 1 is the icon.
                CharSequence text = typedArray.getText(0);
                nameView.setText(text);
                Drawable drawable = typedArray.getDrawable(1);
                iconView.setImageDrawable(drawable);
                typedArray.recycle();
            }
        }
    }

    public void updateIcon(final int index) {
        // Indexes 0 to 3 pick the animated resource for home, welfare, category and mine.
        switch (index) {
            case 0:
                iconView.setImageResource(R.drawable.rec_list);
                break;
            case 1:
                iconView.setImageResource(R.drawable.walfare_list);
                break;
            case 2:
                iconView.setImageResource(R.drawable.category_list);
                break;
            case 3:
                iconView.setImageResource(R.drawable.my_list);
                break;
        }

        // The cast relies on the chosen resource being an animation-list drawable.
        AnimationDrawable drawable = (AnimationDrawable) iconView.getDrawable();
        drawable.start();

        resetIconDelayed(index);
    }


    private void resetIconDelayed(final int index) {
        // 1440 ms after the animation starts, the selector drawable for the same index replaces
        // the animation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (index) {
                    case 0:
                        iconView.setImageDrawable(resources.getDrawable(R.drawable.navigation_bar_rec_selector));
                        break;
                    case 1:
                        iconView.setImageDrawable(resources.getDrawable(R.drawable.navigation_bar_welfare_selector));
                        break;
                    case 2:
                        iconView.setImageDrawable(resources.getDrawable(R.drawable.navigation_bar_category_selector));
                        break;
                    case 3:
                        iconView.setImageDrawable(resources.getDrawable(R.drawable.navigation_bar_my_selector));
                        break;
                }
            }
        }, 1440);
    }


    /**
     * GONE, so a hidden badge takes no space.
     */
    public void setTipVisible(boolean isVisible) {
        if (isVisible) {
            tipView.setVisibility(VISIBLE);
        } else {
            tipView.setVisibility(GONE);
        }
    }
}
