/*
 * Stand-in for the Weibo SDK's share entry (com.sina.weibo.sdk.api.share.WeiboShareSDK), which no
 * package registry serves. It is not the Weibo client: it posts nothing and answers from Java
 * system properties, read at each call:
 *   -Dstub.signin.weibo.installed=true  Weibo counts as installed (getWeiboAppSupportAPI() 10351,
 *                                       else -1).
 *   -Dstub.signin.weibo.uid=UID         a share succeeds (errCode 0); unset: the user cancels (1).
 * The reply goes to the sending activity's IWeiboHandler.Response, posted to the main thread (or
 * to handleWeiboResponse from an intent carrying "_weibo_resp_errcode"). The last request sent is
 * kept in lastRequest for tests to inspect.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    public static volatile BaseRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return Boolean.parseBoolean(System.getProperty("stub.signin.weibo.installed")) ? 10351 : -1;
            }

            @Override
            public boolean sendRequest(Activity activity, final BaseRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener listener) {
                lastRequest = request;
                if (!(activity instanceof IWeiboHandler.Response)) {
                    return false;
                }
                final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
                final BaseResponse response = new BaseResponse();
                response.transaction = request.transaction;
                response.errCode = TextUtils.isEmpty(System.getProperty("stub.signin.weibo.uid")) ? 1 : 0;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResponse(response);
                    }
                });
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                response.transaction = intent.getStringExtra("_weibo_transaction");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
