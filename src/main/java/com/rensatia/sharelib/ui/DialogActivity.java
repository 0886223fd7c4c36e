package com.rensatia.sharelib.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatia.sharelib.core.ShareDialogLauncher;
import com.rensatia.sharelib.core.ShareHelper;
import com.rensatia.sharelib.core.ShareImages;
import com.rensatia.sharelib.model.IShareSource;
import com.rensatia.sharelib.model.ShareAction;
import com.rensatia.sharelib.model.ShareType;
import com.rensatia.sharelib.platform.QqShare;
import com.rensatia.sharelib.platform.WechatShare;
import com.rensatia.sharelib.platform.WeiboShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The share dialog for the IShareSource in extra "key_share_bundle": QQ, QZone, WeChat, Moments
 * or Weibo. The source's image, fetched into the cache (or the launcher icon when it can't be),
 * gives the thumbnail; then the platform's share starts and the dialog closes.
 */
public class DialogActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ShareDialog";

    private IShareSource source;
    private boolean sharing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = (IShareSource) getIntent().getSerializableExtra(ShareDialogLauncher.EXTRA_SHARE_BUNDLE);
        if (source == null) {
            finish();
            return;
        }
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        addButton(panel, "QQ\u597d\u53cb", ShareType.QQ);
        addButton(panel, "QQ\u7a7a\u95f4", ShareType.QZone);
        addButton(panel, "\u5fae\u4fe1\u597d\u53cb", ShareType.Wechat);
        addButton(panel, "\u670b\u53cb\u5708", ShareType.Moments);
        addButton(panel, "\u65b0\u6d6a\u5fae\u535a", ShareType.Weibo);
        addButton(panel, "\u53d6\u6d88", null);
        setContentView(panel);
    }

    @Override
    public void finish() {
        // Closed before a platform was chosen: a page waiting for the result gets none, so the end
        // is broadcast. Closed while the thumbnail is fetched, onPostExecute broadcasts it.
        if (!sharing) {
            ShareHelper.broadcastShareEnded(this);
        }
        super.finish();
    }

    private void addButton(LinearLayout panel, String label, ShareType type) {
        TextView button = new TextView(this);
        button.setText(label);
        button.setTag(type);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        panel.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        ShareType type = (ShareType) v.getTag();
        if (type == null) {
            finish();
            return;
        }
        if (sharing) {
            return;
        }
        sharing = true;
        new ThumbTask(type).execute(source.getImgUrlSS());
    }

    private void share(ShareType type, File image) {
        ShareAction action;
        switch (type) {
            case QQ:
            case QZone:
                action = new QqShare().setShareToQq(type == ShareType.QQ);
                break;
            case Wechat:
            case Moments:
                action = new WechatShare().setShareToMoments(type == ShareType.Moments)
                        .setThumbBytes(ShareImages.loadThumbBytes(image, this));
                break;
            default:
                action = new WeiboShare().setThumbBitmap(ShareImages.loadThumbBitmap(image, this));
                break;
        }
        action.setShareSource(source).share(this);
        finish();
    }

    /**
     * Fetches the image into the cache; null when there is none or it can't be had.
     */
    private File fetchImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(getCacheDir(), "share_thumb");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            Log.w(TAG, "fetchImage: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private class ThumbTask extends AsyncTask<String, Void, File> {
        private final ShareType type;

        ThumbTask(ShareType type) {
            this.type = type;
        }

        @Override
        protected File doInBackground(String... urls) {
            return fetchImage(urls[0]);
        }

        @Override
        protected void onPostExecute(File image) {
            // Closed while the thumbnail was fetched: no share starts, and the end is told now.
            if (isFinishing()) {
                ShareHelper.broadcastShareEnded(DialogActivity.this);
                return;
            }
            share(type, image);
        }
    }
}
