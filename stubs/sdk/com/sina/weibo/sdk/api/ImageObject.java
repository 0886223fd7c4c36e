/*
 * Stand-in for the Weibo SDK's image content (com.sina.weibo.sdk.api.ImageObject), which no
 * package registry serves. The bitmap is kept as PNG bytes.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;
    public String imagePath;

    public void setImageObject(Bitmap bitmap) {
        imageData = pngBytes(bitmap);
    }
}
