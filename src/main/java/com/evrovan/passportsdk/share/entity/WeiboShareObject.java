package com.evrovan.passportsdk.share.entity;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * A share to Weibo.
 */
public class WeiboShareObject extends BaseShareObject {
    public Activity activity;
    public String text;
    public String description;
    public Bitmap imageBmp;
    public String imagePath;
    public Bitmap thumbBmp;
    public String musicUrl;
    public String videoUrl;
    public String webpageUrl;
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
