/*
 * Hands out share managers for QQ, WeChat and Weibo through a lazily created, process-wide factory
 * that refuses to exist until the SDK is initialized and the passport service is declared.
 * createShareManager passes QQ and WeChat only the appid string, while Weibo receives the whole
 * AppidObject. onActivityResultData sends activity results from the provider SDKs to the Weibo or
 * QQ manager's static result handler, chosen by request code.
 */
package com.evrovan.passportsdk.share;

import android.content.Context;
import android.content.Intent;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.service.PassportService;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.passportsdk.share.manager.QQShareManager;
import com.evrovan.passportsdk.share.manager.WeChatShareManager;
import com.evrovan.passportsdk.share.manager.WeiboShareManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.plus.SogouPlus;

/**
 * 对外开放分享工厂方法
 */
public class ShareManagerFactory {

    private static ShareManagerFactory instance = null;

    private Context context;

    public static enum ProviderType{QQ, WEIBO, WECHAT}

    public ShareManagerFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    private ShareManagerFactory() {
    }

    /**
     * Both checks run on every call, even when the cached instance already exists. Only the first
     * context is kept, as its application context, so contexts passed on later calls have no
     * effect.
     */
    public static synchronized ShareManagerFactory getInstance(Context context) {
        if (!SogouPlus.hasInitialized()) {
            throw new RuntimeException("passport sdk not initialized yet");
        }

        if (!CommonUtil.checkPassportServiceConfig(context)) {
            throw new RuntimeException("Unable to find " + PassportService.class.getSimpleName() + ", have you declared this service in your AndroidManifest.xml?");
        }

        if (instance == null) {
            instance = new ShareManagerFactory(context);
        }
        return instance;
    }

    /**
     * 转发第三方分享结果
     * @param requestCode   QQ(6,10104),WEIBO(60011)
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
        // Weibo's own request code is tested first. Codes 6 (QQShareManager.SHARE_REQUEST_CODE)
        // and 10104 go to QQ, whose handler has an empty body, and any other code is dropped.
        if (requestCode == WeiboShareManager.REQUEST_CODE) {
            WeiboShareManager.onActivityResultData(resultCode, data, listener);
        } else if (requestCode == 6 || requestCode == 10104) {
            QQShareManager.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    public IShareManager createShareManager(AppidObject appidObject, ProviderType type) {
        ConfigUtils.syncIsDebug(context);
        ConfigUtils.checkArgs("[createShareManager] appidObject", appidObject);
        if (type == ProviderType.QQ) {
            return QQShareManager.getInstance(context, appidObject.appid);
        } else if (type == ProviderType.WECHAT) {
            return WeChatShareManager.getInstance(context, appidObject.appid);
        } else if (type == ProviderType.WEIBO) {
            return WeiboShareManager.getInstance(context, appidObject);
        }
        // Reached only when type is null, since each of the three enum values returns above.
        return null;
    }

}
