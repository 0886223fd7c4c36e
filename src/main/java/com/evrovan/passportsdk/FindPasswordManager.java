package com.evrovan.passportsdk;

import android.app.Activity;

import com.evrovan.passportsdk.activity.FindPasswordActivity;
import com.evrovan.passportsdk.util.Logger;

import org.json.JSONObject;

/**
 * Opens the passport's find-password page, and tells the listener when the page is closed.
 */
public class FindPasswordManager {
    private static final String TAG = "FindPasswordManager";

    private static FindPasswordManager instance;
    private String clientId;
    private String clientSecret;
    private IResponseUIListener listener;

    private FindPasswordManager(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public static synchronized FindPasswordManager getInstance(String clientId, String clientSecret) {
        if (instance == null) {
            instance = new FindPasswordManager(clientId, clientSecret);
        }
        return instance;
    }

    public void findPswOnUI(Activity activity, IResponseUIListener listener) {
        if (activity == null) return;
        Logger.i(TAG, "[findPswOnUI] [call] activity=" + activity.getLocalClassName());
        this.listener = listener;
        FindPasswordActivity.start(activity, clientId, clientSecret);
    }

    /**
     * Called as the page closes; the listener hears of it once.
     */
    public void doCallBack() {
        Logger.i(TAG, "[doCallBack] listener=" + listener);
        IResponseUIListener l = listener;
        listener = null;
        if (l != null) {
            l.onSuccess(new JSONObject());
        }
    }
}
