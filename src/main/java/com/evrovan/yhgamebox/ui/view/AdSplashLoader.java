/*
 * Fetches the ad list for the "indexwindow" slot when constructed, keeps the first ad, and decides
 * whether to show it. It does so when that ad's id differs from the one remembered in
 * SettingsPrefs, or when the ad's stored show time has passed. In that case it remembers the id,
 * records the next allowed show time, and starts a background task that caches the picture. The
 * task saves the picture in the splash directory, scaled to 88% of the screen width. If a file
 * comes back, the ad held in the shared field is handed to MainActivity.showAd. The network
 * subscription is bound to the activity's DESTROY event.
 */
package com.evrovan.yhgamebox.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.config.SettingsPrefs;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.Ad;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
import com.evrovan.yhgamebox.utils.Md5Utils;
import com.evrovan.yhgamebox.utils.StorageUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.LifecycleTransformer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 广告下载管理
 */
public class AdSplashLoader {
    /**
     * Owning activity; supplies the lifecycle binding and receives the ad to display.
     */
    MainActivity activity;
    /**
     * Written in the network callback and read later on the main thread when the image task
     * finishes.
     */
    Ad ad;

    public AdSplashLoader(MainActivity activity) {
        this.activity = activity;
        loadAd();
    }

    /**
     * 广告过期
     *
     * @return true：已经过期
     */
    private boolean isExpired(String id) {
        // A negative stored time counts as expired, as does any time already in the past.
        long timeInMills = SettingsPrefs.getShowAdWhen(id);
        return timeInMills < 0 || System.currentTimeMillis() > timeInMills;
    }

    private void loadAd() {
        // Ends the request's subscription when the activity is destroyed, so no callbacks arrive
        // after that.
        LifecycleTransformer mQuitBack = activity.bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getAds("indexwindow", mQuitBack, new NetworkSubscriber() {

            @Override
            public void onNext(Object o) {
                DataInfo<List<Ad>> ads = (DataInfo<List<Ad>>) o;
                handleAdData(ads);
            }

            @Override
            public void onError(Throwable e) {
                // Drops the show time of the remembered id and clears that id, so the next
                // successful load treats any ad as new.
                SettingsPrefs.removeShowAdWhen(SettingsPrefs.getDefaultString());
                SettingsPrefs.saveDefaultString("");
            }

            public void handleAdData(DataInfo<List<Ad>> ads) {
                if (ads != null && ads.getDatas().size() > 0) {
                    AdSplashLoader.this.ad = ads.getDatas().get(0);
                    if (ad != null && ad.getId() != null) {
                        // Proceeds for a new id or an expired one. For example, with nextMin 30
                        // the stored time becomes now plus 1,800,000 ms, and during that window
                        // the same id is skipped.
                        if (!ad.getId().equals(SettingsPrefs.getDefaultString()) || isExpired(ad.getId())) {
                            SettingsPrefs.saveDefaultString(ad.getId());
                            new AdImageDownloadTask(GameBoxApp.getInstance()).execute(ad.getPic());
                            // The show time is saved right after the download starts, without
                            // waiting for it to succeed.
                            SettingsPrefs.saveShowAdWhen(ad.getId(), System.currentTimeMillis() + ad.getNextMin() * 60 * 1000);
                        }
                    }
                }
            }

        });
    }

    private void showAd() {
        if (ad != null) {
            activity.showAd(ad);
        }
    }

    /**
     * Downloads, scales and caches one ad image off the main thread, then reports the file back on
     * the main thread.
     */
    private class AdImageDownloadTask extends AsyncTask<String, Void, File> {

        private final Context context;

        public AdImageDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            File imageFile = null;
            try {
                // The file name is the MD5 hex of the URL, so a URL already downloaded is found at
                // the exists check and reused without a network call.
                String fileName = Md5Utils.md5Hex(url);
                File splashDir = new File(StorageUtils.getSplashDir());
                if (!splashDir.exists()) {
                    splashDir.mkdirs();
                }
                imageFile = new File(splashDir, fileName);
                if (imageFile.exists()) {
                    return imageFile;
                }
                imageFile.createNewFile();
                // Glide's submit().get() blocks until the bitmap arrives, which is acceptable only
                // because this runs in doInBackground.
                Bitmap bitmap = Glide.with(context).asBitmap().load(url).submit().get();
                if (bitmap != null && bitmap.getWidth() > 0) {
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(outMetrics);
                    int adWidth = (int) (outMetrics.widthPixels * 0.88F);
                    // The height keeps the aspect ratio using integer arithmetic. For example, a
                    // 1080 px screen gives width 950 (950.4 truncated), and a 600x800 image
                    // becomes 950x1266.
                    bitmap = Bitmap.createScaledBitmap(bitmap, adWidth, adWidth * bitmap.getHeight() / bitmap.getWidth(), false);

                    FileOutputStream outputStream = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    return imageFile;
                } else {
                    // Removes the empty file created above, so a failed load is not later mistaken
                    // for a cached image.
                    imageFile.delete();
                    return null;
                }
            } catch (Exception ignored) {
                // Same cleanup on any exception, including interrupted or failed Glide requests.
                if (imageFile != null) {
                    imageFile.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            onImageSaved(result);
        }

        protected void onImageSaved(File result) {
            super.onPostExecute(result);
            // A cached or freshly saved file both lead to showing the ad; null means nothing is
            // shown.
            if (result != null) {
                showAd();
            }
        }
    }
}
