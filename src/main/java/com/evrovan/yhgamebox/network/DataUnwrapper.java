/*
 * Maps a DataInfo response to its payload for use in an RxJava map: a non-zero code throws, which
 * RxJava delivers to onError, and a null wrapper yields null.
 */
package com.evrovan.yhgamebox.network;

import com.evrovan.yhgamebox.pojo.DataInfo;

import rx.functions.Func1;

/**
 * 对网络请求的错误进行统一处理，如果返回的DataInfo包含code错误，会调用onError方法
 */

public class DataUnwrapper<T> implements Func1<DataInfo<T>, T> {
    @Override
    public T call(DataInfo<T> info) {
        return unwrap(info);
    }

    public T unwrap(DataInfo<T> info) {
        T data = null;
        if (info != null) {
            if (info.getCode() != 0) {
                throw new RuntimeException("code:" + info.getCode() + "---msg:" + info.getMessage());
            }
            data = info.getDatas();
        }
        return data;
    }
}
