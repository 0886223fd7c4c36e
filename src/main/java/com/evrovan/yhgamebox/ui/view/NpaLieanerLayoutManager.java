/*
 * LinearLayoutManager that reports no support for predictive item animations. RecyclerView
 * therefore skips the predictive pre-layout pass when items change. All other layout behaviour is
 * inherited unchanged.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class NpaLieanerLayoutManager extends LinearLayoutManager {

    public NpaLieanerLayoutManager(Context context) {
        super(context);
    }

    public NpaLieanerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NpaLieanerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
