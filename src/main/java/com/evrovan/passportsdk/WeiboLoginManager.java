/*
 * Runs Weibo login through the Weibo SDK and then exchanges the Weibo token for a passport
 * session. login puts the caller's listener and a WeiboAuthCallback into static fields and starts
 * WeiboAssistActivity. When the SDK reports authorization, the callback saves the uid as the open
 * id and calls loginSogouPassport, which posts the signed token to the Weibo auth URL and saves
 * sgid and user info on success. If no callback was stored, staticGetWeiboListener falls back to
 * one that sends results through WeiboAssistActivity.setResultAndFinish, and onActivityResultData
 * turns those results into listener calls. saveInstanceState and getInstance(Context, Bundle)
 * carry the values needed to rebuild the instance.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.evrovan.passportsdk.activity.WeiboAssistActivity;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博登录
 *
 */
public class WeiboLoginManager extends LoginManagerImpl implements IOtherSettingManager {
    private static final String TAG = "WeiboLoginManager";

    /**
     * Public static state that outlives any one call; destroy resets all five of these fields to
     * null.
     */
    public static WeiboLoginManager mInstance;
    public static IResponseUIListener mListener;
    public static WeiboAuthListener mAuthListener;
    public static AuthInfo mAuthInfo;

    public static SsoHandler mSsoHandler;

    private String clientId5;
    private String clientSecret5;
    private String instanceId;
    private String mobileAppId;
    /**
     * Set from the Weibo token in WeiboAuthCallback.onComplete and sent by loginSogouPassport only
     * when non-empty. Logout does not reset it.
     */
    private String refreshToken = "";
    /**
     * Cached result of the last check. isInstalled refreshes it whenever an SsoHandler exists;
     * otherwise the value given at construction is returned.
     */
    private boolean installed;
    private String redirectUrl;
    private Context context;

    public final static int REQUEST_CODE = 60010;

    /**
     * 创建或返回单例
     */
    private static synchronized ILoginManager createInstance(Context context, String appId,
            String redirectUrl, String clientId, String clientSecret, boolean isInstalled) {
        // The first call wins. Later calls through either getInstance overload return the existing
        // instance and ignore their arguments.
        if (mInstance == null) {
            mInstance = new WeiboLoginManager(context, appId, redirectUrl, clientId, clientSecret,
                    isInstalled);
        }
        return mInstance;
    }

    /**
     * Last token parsed by WeiboAuthCallback.onComplete; its values feed loginSogouPassport.
     */
    private Oauth2AccessToken accessToken;

    protected WeiboLoginManager(Context context, String appId, String redirectUrl, String clientId,
            String clientSecret, boolean isInstalled) {
        super(clientId, clientSecret, context);
        this.context = context.getApplicationContext();
        this.clientId5 = clientId;
        this.clientSecret5 = clientSecret;
        this.instanceId = MobileUtil.getInstanceId(this.context);
        this.mobileAppId = appId;
        this.installed = isInstalled;

        // An empty or null redirect URL falls back to Weibo's default page.
        if (TextUtils.isEmpty(redirectUrl)) {
            this.redirectUrl = "https://api.weibo.com/oauth2/default.html";
        } else {
            this.redirectUrl = redirectUrl;
        }

        Logger.i(
                TAG,
                String.format(
                        "[WeiboLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mobileAppId=%s, isInstalled=%s, mRedirectUrl=%s, mInstanceId=%s",
                        this.context, this.clientId5, "***", appId, isInstalled,
                        this.redirectUrl, this.instanceId));
        ConfigUtils.checkArgs("[WeiboLoginManager] appId, redirectUrl", appId, this.redirectUrl);
        // Each construction replaces the static AuthInfo. isInstalled later builds the SsoHandler
        // from it, so it must exist before the first isInstalled call with an activity. The scope
        // string requests the listed Weibo permissions.
        mAuthInfo = new AuthInfo(this.context, appId, this.redirectUrl,
                "allemail,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,"
                        + "statuses_to_me_read,follow_app_official_microblog,"
                        + "invitation_write");
    }

    public static ILoginManager getInstance(Context context, String mobileAppId, String redirectUrl,
            String clientId, String clientSecret) {
        // Always passes isInstalled=false; the real value is found later by isInstalled.
        return createInstance(context, mobileAppId, redirectUrl, clientId, clientSecret, false);
    }

    public static ILoginManager getInstance(Context context, Bundle bundle) {
        String mobileAppId = bundle.getString("mobileAppId");
        String redirectUrl = bundle.getString("redirectUrl");
        String clientId = bundle.getString("clientId");
        String clientSecret = bundle.getString("clientSecret");
        // Reads the keys written by saveInstanceState; a missing flag reads as false.
        boolean isInstalled = bundle.getBoolean("isInstalled");
        // If any of the four strings is missing or empty, the method returns null and creates no
        // instance. If an instance already exists, createInstance returns it unchanged.
        if (!TextUtils.isEmpty(mobileAppId) && !TextUtils.isEmpty(redirectUrl)
        && !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
            return createInstance(context, mobileAppId, redirectUrl, clientId, clientSecret,
                    isInstalled);
        }
        return null;
    }

    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.WEIBO;
    }

    public static void onActivityResultData(int resultCode, Intent data,
            IResponseUIListener listener) {
        // A null result ends the method without calling the listener at all.
        String result = WeiboAssistActivity.getResultData(resultCode, data);
        if (result == null) {
            return;
        }

        JSONObject oriJson = null;

        // Only ERR_CODE_OK counts as success: the result text is parsed as JSON, and a parse
        // failure is reported as ERR_CODE_RESULT_FORMAT. Any other code is passed through with the
        // result text as the message, matching what getDefaultListener sends.
        if (resultCode == PassportConstant.ERR_CODE_OK) {
            try {
                oriJson = new JSONObject(result);
            } catch (Exception e) {
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "登录失败");
                return;
            }
            listener.onSuccess(oriJson);
        } else {
            listener.onFail(resultCode, result);
        }
    }

    /**
     * 保存微博登录的相关信息
     */
    public static void saveInstanceState(Bundle bundle) {
        // With no instance, nothing is written. The client secret goes into the bundle along with
        // the other values.
        if (mInstance != null) {
            bundle.putString("mobileAppId", mInstance.mobileAppId);
            bundle.putString("redirectUrl", mInstance.redirectUrl);
            bundle.putString("clientId", mInstance.clientId5);
            bundle.putString("clientSecret", mInstance.clientSecret5);
            bundle.putBoolean("isInstalled", mInstance.installed);
        }
    }

    /**
     * 获取微博登录回调
     */
    public static WeiboAuthListener staticGetWeiboListener() {
        // The order of preference is the callback stored by login, then a default built from the
        // live instance, else null when neither exists.
        if (mAuthListener != null) {
            return mAuthListener;
        } else if (mInstance != null) {
            return mInstance.getDefaultWeiboListener();
        } else {
            return null;
        }
    }

    /**
     * 取出登录默认监听器
     */
    public static IResponseUIListener getDefaultListener() {
        // Each call returns a new listener that hands the outcome to
        // WeiboAssistActivity.setResultAndFinish: ERR_CODE_OK with the JSON text on success, or
        // the error code and message on failure.
        return new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject obj) {
                WeiboAssistActivity.setResultAndFinish(PassportConstant.ERR_CODE_OK, obj.toString());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                WeiboAssistActivity.setResultAndFinish(errCode, errMsg);
            }
        };
    }

    @Override
    public void destroy() {
        Logger.i(
                TAG,
                "[destroy] [call] mContext=" + context + ", mInstance=" + mInstance + ", mListener="
                        + mListener + ", mAuthListener=" + mAuthListener + ", mAuthInfo="
                        + mAuthInfo + ", mSsoHandler=" + mSsoHandler);
        // With the context null, logout returns early. With mInstance null, the next
        // createInstance builds a fresh instance and AuthInfo.
        context = null;
        mInstance = null;
        mListener = null;
        mAuthListener = null;
        mAuthInfo = null;
        mSsoHandler = null;
    }

    /**
     * 获取默认的微博回调
     */
    public WeiboAuthListener getDefaultWeiboListener() {
        // Passes shouldFinishActivity=true, so the callback leaves WeiboAssistActivity running and
        // the default listener ends it through setResultAndFinish. isThirdUser is false on this
        // path.
        return getWeiboListener(false, true, getDefaultListener());
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i(TAG, "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        String userInfo = PreferenceUtil.getUserinfo(context);
        Logger.i(TAG, "[getUserInfo] [call] userInfo=" + userInfo);
        // Missing text fails with ERR_CODE_USERINFO_NO_CONTENT, and unparsable text fails with
        // ERR_CODE_RESULT_FORMAT.
        if (userInfo == null || TextUtils.isEmpty(userInfo)) {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        } else {
            try {
                JSONObject obj = new JSONObject(userInfo);
                listener.onSuccess(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        }
    }

    /**
     * 创建微博授权回调监听器
     */
    public WeiboAuthListener getWeiboListener(boolean isAutoLogin, boolean isLogin,
                                              IResponseUIListener listener) {
        return new WeiboAuthCallback(isAutoLogin, isLogin, listener);
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // The SsoHandler is created once, from the first non-null activity and the current
        // mAuthInfo, and is kept in a static field for later calls. With a null activity and no
        // handler yet, the cached installed value is returned unchanged.
        if (mSsoHandler == null && activity != null) {
            mSsoHandler = new SsoHandler(activity, mAuthInfo);
        }
        if (mSsoHandler != null) {
            installed = mSsoHandler.isWeiboAppInstalled();
        }
        Logger.i(TAG, "[isInstalled] [call] isInstalled=" + installed);
        return installed;
    }

    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        boolean isInstall = isInstalled(activity);

        boolean ssoSupport = false;
        if (isInstall) {
            PackageManager pm = activity.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo("com.sina.weibo", 0);
                // SSO counts as supported only when the Weibo app is installed and its versionCode
                // is at least 3. A missing package counts as unsupported.
                if (packageInfo.versionCode >= 3) {
                    ssoSupport = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                ssoSupport = false;
            }
        }
        Logger.i(TAG, "[isSupportSSOLogin] [call] isSupport=" + ssoSupport);

        return ssoSupport;
    }

    @Override
    public void login(Activity activity, String showUI, IResponseUIListener listener,
                      boolean isThirdUser) {
        Logger.i(TAG, "##login## [login] [call] activity=" + activity.getLocalClassName()
                + ",getThirdUser=" + isThirdUser);
        // login passes false for shouldFinishActivity, so the callback finishes
        // WeiboAssistActivity itself. isThirdUser travels as the callback's isAutoLogin and later
        // sets isthird.
        mListener = listener;
        mAuthListener = getWeiboListener(isThirdUser, false, listener);
        WeiboAssistActivity.start(activity);
    }

    @Override
    public void logout() {
        clearLoginState();
    }

    private void clearLoginState() {
        if (context == null) {
            Logger.i(TAG, "##logout## [logout] [call] [fail, because context is null]");
            return;
        }

        // sgid is read before removeSgid below, because the logout request needs it.
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i(TAG, "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + clientId5);
        PassportRequest request = new PassportRequest(context,
                PassportInternalConstant.PASSPORT_URL_LOGOUT,
                11, 0, null);
        // Insertion order fixes the signed order as client_id, instance_id, sgid. The code entry
        // itself is added after signing.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", clientId5);
        params.put("instance_id", instanceId);
        params.put("sgid", sgid);
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret5));

        request.setParams(params);
        request.execute();

        // Here the request is executed before local data is cleared. The request was given no
        // listener, so the clearing does not depend on its answer.
        UserInfoManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
    }

    /**
     * 作为微博登录 回调验证
     *
     */
    public class WeiboAuthCallback implements WeiboAuthListener {
        /**
         * Copied from the isAutoLogin constructor argument and forwarded to loginSogouPassport as
         * the isthird value.
         */
        boolean isThirdUser;
        /**
         * 为 false 时在回调中结束 WeiboAssistActivity
         */
        private boolean shouldFinishActivity;
        private IResponseUIListener listener;

        WeiboAuthCallback(boolean isAutoLogin, boolean shouldFinishActivity,
                          IResponseUIListener listener) {
            this.isThirdUser = isAutoLogin;
            this.shouldFinishActivity = shouldFinishActivity;
            this.listener = listener;
        }

        @Override
        public void onCancel() {
            if (!shouldFinishActivity) {
                WeiboAssistActivity.finishInstance();
            }
            Logger.i(TAG, "[AuthListener.onCancel] [login weibo callback]");
            // A cancel reaches the listener as ERR_CODE_LOGIN_CANCEL.
            listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
        }

        @Override
        public void onComplete(Bundle values) {
            Logger.i(TAG, "[AuthListener.onComplete] [login weibo complete]");
            if (!shouldFinishActivity) {
                WeiboAssistActivity.finishInstance();
            }
            // The parsed token is stored on the outer instance, so the fields read below come from
            // it.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                String token = WeiboLoginManager.this.accessToken.getToken();
                String uid = WeiboLoginManager.this.accessToken.getUid();
                // The token's expiry time is sent as expires_in, as decimal text.
                long expiresIn = WeiboLoginManager.this.accessToken.getExpiresTime();
                // 这是微博返回的refresh token
                refreshToken = WeiboLoginManager.this.accessToken.getRefreshToken();
                // The uid is saved as the open id before the passport request, so it stays stored
                // even if that request fails.
                PreferenceUtil.setThirdPartOpenId(context, uid);
                loginSogouPassport(uid, token, expiresIn + "", isThirdUser, listener);
            } else {
                // Without a valid session, any "code" value in the bundle is appended to the
                // message and ERR_CODE_SIGN_ERROR is reported.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Logger.i(TAG, "[AuthListener.onComplete] [sign error] msg=" + message);
                if (listener != null) {
                    listener.onFail(PassportConstant.ERR_CODE_SIGN_ERROR, message);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Logger.e(TAG, "[AuthListener.onWeiboException] [login weibo] exception=" + e.getMessage());
            if (!shouldFinishActivity) {
                WeiboAssistActivity.finishInstance();
            }
            // The SDK exception's message becomes the error text under ERR_CODE_AUTH_EXCEPTION.
            listener.onFail(PassportConstant.ERR_CODE_AUTH_EXCEPTION, e.getMessage());
        }
    }

    private void loginSogouPassport(final String openId, final String accessToken, final String expiresIn,
                                    boolean isThirdUser,
                                    final IResponseUIListener listener) {
        Logger.i(TAG, "[loginSogouPassport] openId=" + openId + ",accessToken=***");
        PassportRequest request = new PassportRequest(context,
                PassportInternalConstant.PASSPORT_URL_AUTH_WEIBO,
                11, 0, new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject result) {
                Logger.i(TAG, "[loginSogouPassport.onSuccess] [login sg passport]");
                try {
                    // Saves user info through UserInfoManager, then sgid if present, then the raw
                    // JSON; the open id was already saved in onComplete.
                    UserInfoManager.getInstance(context).saveUserInfo(result, false);
                    if (result.has("sgid")) {
                        PreferenceUtil.setSgid(context, result.getString("sgid"));
                    }
                    String userInfo = result.toString();
                    PreferenceUtil.setUserinfo(context, userInfo);
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    listener.onFail(-8, e.toString());
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i(TAG, "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + errMsg);
                listener.onFail(errCode, errMsg);
            }
        });

        // The signed entries, in this order, are access_token, client_id, expires_in, instance_id,
        // isthird, openid and, only when a Weibo refresh token was received, refresh_token. For
        // example, isThirdUser true with no refresh token signs six entries with isthird="1".
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        String instanceId = this.instanceId;
        params.put("access_token", accessToken);
        params.put("client_id", clientId5);
        params.put("expires_in", expiresIn);
        params.put("instance_id", instanceId);
        params.put("isthird", isThirdUser ? "1" : "0");
        params.put("openid", openId);
        if (!TextUtils.isEmpty(refreshToken)) {
            params.put("refresh_token", refreshToken);
        }
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret5));

        // third_appid is added after the code, so it is sent but not signed.
        params.put("third_appid", mobileAppId);
        request.setParams(params);
        request.execute();
    }
}
