/*
 * Downloads one image URL on a background thread and passes the decoded Bitmap, or a failure, to a
 * listener. doInBackground sets up an Apache HTTP client with shared timeouts and tries the GET up
 * to five times, returning the first body it receives, decoded. onPostExecute then calls onSucc
 * with that result, or onFail with code 0 and the message given to the constructor. The finally
 * block shuts the client down whatever the outcome.
 */
package com.evrovan.passportsdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evrovan.plus.SogouPlus;
import com.evrovan.upd.alex.async.task.BaseAsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ImageDownloadTask extends BaseAsyncTask<Object, Object, Object> {

    private ImageDownloaderListener listener;
    private String failMessage;
    private String url;

    /**
     * Milliseconds; the same value is used for the connection-manager wait, the socket read
     * timeout and the connect timeout.
     */
    private int timeout = 10000;

    public ImageDownloadTask(String url, ImageDownloaderListener listener, String fail) {
        this.url = url;
        failMessage = fail;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DefaultHttpClient httpClient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            ConnManagerParams.setTimeout(httpParameters, timeout);
            ConnManagerParams.setMaxTotalConnections(httpParameters, 10);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setTcpNoDelay(httpParameters, true);
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);

            HttpGet get = new HttpGet(url);

            httpClient = new DefaultHttpClient();
            httpClient.setParams(httpParameters);
            // Every attempt reuses the same HttpGet. A null response, null entity, null body,
            // ClientProtocolException or IOException moves on to the next try, so after five such
            // failures control falls through to return null.
            for (int i=0; i<5; i++) {
                try {
                    HttpResponse httpResponse = httpClient.execute(get);
                    if (httpResponse == null || httpResponse.getEntity() == null) {
                        continue;
                    }
                    byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
                    if (result == null) {
                        continue;
                    }
                    // BitmapFactory returns null for bytes it cannot decode as an image; that null
                    // is returned at once, not retried, and is then reported as a failure.
                    Bitmap bit = BitmapFactory.decodeByteArray(result, 0, result.length);
                    return bit;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SogouPlus.onException(e);
        } finally {
            if (httpClient != null) {
                // Shutting down the connection manager releases every connection this client
                // opened, including after an early return from inside the loop.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener == null) {
            return;
        }
        // A null result covers an empty URL, five failed attempts and undecodable bytes alike, so
        // the listener always sees code 0 and cannot tell these cases apart.
        if (result == null) {
            listener.onFail(0, failMessage);
        } else {
            listener.onSucc(result);
        }
        // The early return above means super.onPostExecute runs only when a listener is set.
        super.onPostExecute(result);
    }

}
