/*
 * Page header with a back image, a center title and a DmShakeView tip. A tap on the back image is
 * forwarded to an OnBackClickListener. The getters expose the inner views. The tip setters pass
 * color mode and position to the DmShakeView when it exists. setBackgroundColor colors the
 * inflated root layout instead of this container.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;

public class TitleView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ImageView backView;
    private TextView centerNameView;
    private DmShakeView dmTipView;
    /**
     * Receives back taps; it can be null, in which case taps do nothing.
     */
    OnBackClickListener listener;

    public ImageView getBackView() {
        return backView;
    }

    public TextView getCenterNameView() {
        return centerNameView;
    }

    public DmShakeView getDmTipView() {
        return dmTipView;
    }

    public TitleView(Context context) {
        super(context);
        init(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.title_view, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.title_root);
        backView = (ImageView) findViewById(R.id.iv_title_back);
        centerNameView = (TextView) findViewById(R.id.tv_center_name);
        dmTipView = (DmShakeView) findViewById(R.id.dm_tip);

        backView.setOnClickListener(this);
    }

    public void setCenterNameText(String text) {
        // Null or empty text is ignored, keeping the current title.
        if (centerNameView == null || TextUtils.isEmpty(text)) {
            return;
        }
        centerNameView.setText(text);
    }

    public void setCenterNameVisible(boolean isVisible) {
        if (isVisible) {
            centerNameView.setVisibility(VISIBLE);
        } else {
            centerNameView.setVisibility(GONE);
        }
    }

    public void setDmTipMode(DmShakeView.ColorMode mode) {
        if (dmTipView != null) {
            // Passed through only when the layout contains the tip view.
            dmTipView.setColorMode(mode);
        }
    }

    public void hideDmTip() {
        if (dmTipView != null) {
            dmTipView.setVisibility(GONE);
        }
    }

    public void setPos(DmShakeView.Pos pos) {
        if (dmTipView != null) {
            dmTipView.setPos(pos);
        }
    }


    public void setOnTitleViewClickListener(OnBackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the back image uses this listener, so it is the one case.
        switch (v.getId()) {
            case R.id.iv_title_back:
                if (listener != null) {
                    listener.onBackClick(v);
                }
                break;
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the inflated root layout rather than this view; before init has found the root,
        // the call does nothing.
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(color);
        }
    }

    public interface OnBackClickListener {
        void onBackClick(View v);
    }
}
