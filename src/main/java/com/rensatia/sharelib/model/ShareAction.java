package com.rensatia.sharelib.model;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * One platform's share of a source. A platform that needs a thumbnail overrides the setter for
 * the form it takes.
 */
public abstract class ShareAction {
    protected IShareSource shareSource;

    public ShareAction setShareSource(IShareSource shareSource) {
        this.shareSource = shareSource;
        return this;
    }

    public ShareAction setThumbBytes(byte[] bytes) {
        return this;
    }

    public ShareAction setThumbBitmap(Bitmap bitmap) {
        return this;
    }

    public abstract void share(Activity activity);
}
