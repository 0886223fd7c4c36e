package com.evrovan.passportsdk.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * An animation built from a fade and/or a move, run together.
 */
public class AnimationUtil extends AnimationSet {

    public AnimationUtil() {
        super(true);
    }

    public void setAlpha(float fromAlpha, float toAlpha) {
        addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
    }

    public void setTranslate(float fromX, float fromY, float toX, float toY) {
        addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
    }
}
