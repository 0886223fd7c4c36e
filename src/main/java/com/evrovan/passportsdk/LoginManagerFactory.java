package com.evrovan.passportsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the login SDK: makes the login manager for a provider from the caller's UserEntity
 * (kept for the SDK's pages), and routes the SDK pages' activity results.
 */
public class LoginManagerFactory {

    public enum ProviderType {
        SOGOU, QQ, WEIBO, WECHAT, MI, BAIDU, RENREN, QQWAP
    }

    public static UserEntity userEntity;

    private static LoginManagerFactory instance;

    private LoginManagerFactory() {
    }

    public static synchronized LoginManagerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManagerFactory();
        }
        return instance;
    }

    /**
     * QQ, WEIBO, WECHAT and SOGOU; null for the others, which have their own getInstance.
     */
    public ILoginManager createLoginManager(Context context, UserEntity entity, ProviderType type) {
        userEntity = entity;
        String clientId = entity.getClientId();
        String clientSecret = entity.getClientSecret();
        switch (type) {
            case QQ:
                return QQLoginManager.getInstance(context, entity.getQqMobileAppId(), clientId, clientSecret);
            case WEIBO:
                return WeiboLoginManager.getInstance(context, entity.getWeiboMobileAppId(),
                        entity.getWeiboRedirectUrl(), clientId, clientSecret);
            case WECHAT:
                return WeChatLoginManager.getInstance(context, entity.getWeChatMobileAppId(),
                        entity.getWeChatSecret(), clientId, clientSecret);
            case SOGOU:
                return SogouLoginManager.getInstance(context, clientId, clientSecret);
            default:
                return null;
        }
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
        if (requestCode == RegistManager.REQUEST_CODE) {
            RegistManager.onActivityResultData(requestCode, resultCode, data, listener);
        } else if (requestCode == QQLoginManager.REQUEST_CODE) {
            QQLoginManager.onActivityResultData(requestCode, resultCode, data, listener);
        } else if (requestCode == WeiboLoginManager.REQUEST_CODE) {
            WeiboLoginManager.onActivityResultData(resultCode, data, listener);
        }
    }

    /**
     * The logged-in user's id, or null.
     */
    public static String getUserId(Context context) {
        String userInfo = PreferenceUtil.getUserinfo(context);
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        try {
            return new JSONObject(userInfo).optString("userid", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
