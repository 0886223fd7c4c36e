package com.evrovan.passportsdk.share.entity;

import android.app.Activity;

/**
 * A share to QQ or QZone.
 */
public class QQShareObject extends BaseShareObject {
    public Activity activity;
    public String summary;
    public String targetUrl;
    public String imageUrl;
    public String audioUrl;
}
