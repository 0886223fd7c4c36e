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
     * The stream is passed through d and g with Schedulers.io(), then a with
     * AndroidSchedulers.mainThread(), in that order.
     */
    public Observable<T> applySchedulers(Observable<T> observable) {
        return observable.d(Schedulers.io())
                .g(Schedulers.io())
                .a(AndroidSchedulers.mainThread());
    }
}
