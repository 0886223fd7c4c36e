package com.evrovan.passportsdk.http;

/**
 * Receives a downloaded image (a Bitmap), or a failure.
 */
public interface ImageDownloaderListener {
    void onSucc(Object result);

    void onFail(int errCode, String errMsg);
}
