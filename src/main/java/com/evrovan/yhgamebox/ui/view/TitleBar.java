/*
 * Top bar with a user area, search and kaifu icons, a user name label and a DmShakeView tip, all
 * exposed as public fields. Taps on the user area, search and kaifu go to onClick, which
 * dispatches them by view id to an OnTitleBarClickListener. The root layout also uses this
 * listener, but its id matches no case, so its taps are taken here and do nothing further.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "TitleBar";
    public RelativeLayout rootLayout;
    public LinearLayout userLayout;
    public ImageView userImage;
    public ImageView searchView;
    public ImageView kaifuView;
    public TextView userNameView;
    /**
     * Tip view; hideDmTip removes it from the layout.
     */
    public DmShakeView dmTipView;

    private OnTitleBarClickListener listener;

    public TitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.title_bar, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.title_root);
        userLayout = (LinearLayout) findViewById(R.id.ll_user);
        userImage = (ImageView) findViewById(R.id.iv_user_img);
        searchView = (ImageView) findViewById(R.id.iv_search);
        kaifuView = (ImageView) findViewById(R.id.iv_kaifu);
        dmTipView = (DmShakeView) findViewById(R.id.dm_tip);
        userNameView = (TextView) findViewById(R.id.tv_user_name);

        // Registering the root makes taps on empty bar space be handled by this view.
        rootLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        searchView.setOnClickListener(this);
        kaifuView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // With no listener set, every tap is ignored.
        switch (v.getId()) {
            case R.id.ll_user:
                if (listener != null) {
                    listener.onUserClick(v);
                }
                break;
            case R.id.iv_search:
                if (listener != null) {
                    listener.onSearchClick(v);
                }
                break;
            case R.id.iv_kaifu:
                if (listener != null) {
                    listener.onKaifuClick(v);
                }
                break;
        }
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    public interface OnTitleBarClickListener {
        void onUserClick(View v);
        void onSearchClick(View v);
        void onKaifuClick(View v);
    }

    public void hideDmTip() {
        // Hides the tip only if it exists and is currently visible; GONE frees its space.
        if (dmTipView != null && dmTipView.getVisibility() == VISIBLE) {
            dmTipView.setVisibility(GONE);
        }
    }
}
