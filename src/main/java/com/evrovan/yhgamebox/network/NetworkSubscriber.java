/*
 * Base subscriber for network calls: onStart checks connectivity and calls onCompleted when
 * offline, and onCompleted does nothing unless a subclass overrides it.
 */
package com.evrovan.yhgamebox.network;

import com.evrovan.yhgamebox.receive.NetStatusReceiver;

import rx.Subscriber;

/**
 * 处理一些共性的网络开销，如果当前没有网络，直接回调onCompleted
 */

public abstract class NetworkSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "c";

    @Override
    public void onStart() {
        super.onStart();
        if (!NetStatusReceiver.isConnected()) {
            onCompleted();
            return;
        }
    }

    @Override
    public void onCompleted() {
    }
}
