package com.evrovan.yhgamebox.network;

import com.evrovan.yhgamebox.receive.NetStatusReceiver;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 加软缓存功能的拦截器
 */
public class CacheInterceptor implements Interceptor {

    private static final String TAG = "b";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetStatusReceiver.isConnected()) {
            request = request.newBuilder()
                    .header("Cache-Control", "only-if-cached, max-stale=" + 60 * 60 * 24 * 7)
                    .build();
        }
        // Offline, the request asks only for a cached response up to 7 days stale. The
        // "Cache-Control" value given for the returned response depends on connectivity, which
        // is checked after the response arrives.
        Response response = chain.proceed(request);

        if (NetStatusReceiver.isConnected()) {
            // 3600 seconds.
            int maxAge = 60 * 60; // 60 minutes, 缓存1小时
            return response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
        } else {
            int maxStale = 60 * 60 * 24 * 7; // 7 days, 缓存7天, 也就是说, 7天内加载缓存数据
            return response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .build();
        }
    }
}
