// Stand-in for com.youth.banner (not served by Maven Central): Banner settings.
package com.youth.banner;

import android.view.Gravity;

public final class BannerConfig {

    /** Indicator gravity: centred along the bottom edge. */
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;

    private BannerConfig() {
    }
}
