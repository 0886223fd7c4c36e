/*
 * Started with a data URI, it takes the first path segment as the message text, converts it to a
 * MixPushMessage and reports it to MixPushClient.defaultProvider as a clicked notification, then
 * finishes at once.
 */
package com.belnenix.client.huawei;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belnenix.client.core.MixPushClient;
import com.belnenix.client.pojo.MixPushMessage;

import java.util.List;

public class PushHandlerActivity extends AppCompatActivity {
    List<String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromBrowser();
        finish();
    }

    private void getDataFromBrowser() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // For a URI whose path is /abc/def, params.get(0) is "abc". A missing URI or an empty path
        // throws inside the try and is only printed, so nothing is delivered.
        try {
            params = uri.getPathSegments();
            String msg = params.get(0);
            if (MixPushClient.defaultProvider != null) {
                MixPushMessage message = MixPushMessage.convert(msg, HuaweiPushManager.NAME);
                MixPushClient.defaultProvider.onNotificationMessageClicked(this, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
