// Stand-in for com.youth.banner (not served by Maven Central): click on a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
