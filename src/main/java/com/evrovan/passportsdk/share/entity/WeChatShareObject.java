package com.evrovan.passportsdk.share.entity;

import android.graphics.Bitmap;

/**
 * A share to a WeChat chat, or to Moments when scene is true.
 */
public class WeChatShareObject extends BaseShareObject {
    public boolean scene;
    public String text;
    public String description;
    public String imageLocalPath;
    public Bitmap imageBmp;
    public byte[] thumbByte;
    public String musicUrl;
    public String videoUrl;
    public String webpageUrl;
    public String appLocalFilePath;
    public byte[] appFileData;
    public String extInfo;
    public String emojiPath;
    public byte[] emojiData;
}
