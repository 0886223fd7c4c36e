package com.evrovan.yhgamebox.network;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 网络请求线程的切换
 */

public class ThreadTransformer<T> implements Observable.Transformer<T, T> {

    @Override
    public Observable<T> call(Observable<T> observable) {
        return applySchedulers(observable);
    }

    /**
     * The stream is passed through subscribeOn and unsubscribeOn with Schedulers.io(), then
     * observeOn with AndroidSchedulers.mainThread(), in that order.
     */
    public Observable<T> applySchedulers(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
