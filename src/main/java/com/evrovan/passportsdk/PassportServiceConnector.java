/*
 * Asks a list of packages, one at a time, for user info over a bound Messenger service and stops
 * at the first non-empty answer. fetch binds to the first package, and onServiceConnected sends a
 * request whose replyTo is replyMessenger. Each reply, timeout or bind failure funnels into
 * finish, which unbinds and then either reports the decrypted content or advances currentIndex to
 * the next package. A 5000 ms message of what 1 on timeoutHandler bounds each attempt, and replies
 * check for it to tell whether their attempt is still live. The callback gets null once every
 * package has failed.
 */
package com.evrovan.passportsdk;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evrovan.passportsdk.codec.EncryptTool;

import java.lang.ref.WeakReference;
import java.util.List;

public class PassportServiceConnector {

    private Context context;
    private PassportPackageCache.ResultCallback callback;
    private Messenger messenger;

    private List<String> packageNames;
    /**
     * Index into packageNames of the package being tried; only finish advances it.
     */
    private int currentIndex;
    private TimeoutHandler timeoutHandler;

    private Messenger replyMessenger = new Messenger(new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (!timeoutHandler.hasMessages(1)) {
                return; // a reply after the timeout: finish already ran for it
            }
            String content = null;
            // Only a reply with what 1 is read; any other reply counts as an empty answer and
            // moves on to the next package.
            if (msg.what == 1) {
                Bundle data = msg.getData();
                if (data != null) {
                    content = data.getString("userinfo");
                    content = EncryptTool.decrypt(content);
                }
            }
            finish(content);
        }
    });

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The timer started at bind time is reset so the request itself gets a fresh 5000 ms.
            timeoutHandler.removeMessages(1);
            timeoutHandler.sendEmptyMessageDelayed(1, 5000);
            messenger = new Messenger(service);
            requestUserInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public PassportServiceConnector(Context context, List<String> packageNames) {
        this.context = context;
        this.timeoutHandler = new TimeoutHandler(this);
        this.packageNames = packageNames;
        this.currentIndex = 0;
    }

    private void requestUserInfo() {
        // Request code 1 with replyTo set, so the remote service can answer into replyMessenger.
        Message message = Message.obtain(null, 1);
        message.replyTo = replyMessenger;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            finish(null);
        }

    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private void bindToPackage(String packageName) {
        Intent intent = new Intent();
        intent.setAction("com.evrovan.passport.service.aidl");
        intent.setPackage(packageName);
        boolean bindResult = false;
        try {
            // Targets the shared action inside a single package, so only that app's service is
            // bound.
            bindResult = context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            if (bindResult) {
                timeoutHandler.sendEmptyMessageDelayed(1, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A false result or an exception both count as a failed attempt and move on through
        // finish.
        if (!bindResult) {
            finish(null);
        }
    }

    /**
     * Null or empty content means this package gave nothing: with three packages that all answer
     * empty, currentIndex goes to 1, 2, then 3, and the callback gets null.
     */
    private void finish(String content) {
        timeoutHandler.removeMessages(1);
        context.unbindService(serviceConnection);
        if (TextUtils.isEmpty(content)) {
            currentIndex++;
            if (currentIndex < packageNames.size()) {
                bindToPackage(packageNames.get(currentIndex));
            } else if (callback != null) {
                callback.onResult(null);
            }
        } else {
            if (callback != null) {
                callback.onResult(content);
            }
        }
    }

    public void fetch(PassportPackageCache.ResultCallback callback) {
        // With no packages the callback is called at once and nothing is bound.
        if (packageNames == null || packageNames.isEmpty()) {
            callback.onResult(null);
            return;
        }
        this.callback = callback;
        bindToPackage(packageNames.get(currentIndex));
    }

    private static class TimeoutHandler extends Handler{

        /**
         * A weak reference, so a pending timeout message does not keep the connector alive.
         */
        private WeakReference<PassportServiceConnector> owner;

        public TimeoutHandler(PassportServiceConnector owner) {
            this.owner = new WeakReference<PassportServiceConnector>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // A timeout is handled as an empty answer, so the next package is tried.
                    if (owner.get() != null) {
                        owner.get().finish(null);
                    }
                    break;
            }
        }
    }
}
