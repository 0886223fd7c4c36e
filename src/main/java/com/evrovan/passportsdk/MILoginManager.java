/*
 * Runs login through the Xiaomi OAuth SDK as one shared instance, in steps. login stores the
 * caller's listener and activity in fields. AuthTask gets an authorization code on a background
 * thread. requestAccessToken trades that code for tokens over HTTP. loginSogouPassport sends the
 * signed tokens to the passport server and caches the returned user JSON, sgid and openId in
 * preferences. The fields are shared state between these steps, so a second login started before
 * the first ends replaces the listener and activity the first one still reads. Step failures go
 * through onFail, which posts to the main thread; logout clears the cached values and destroy
 * drops the instance.
 */
package com.evrovan.passportsdk;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.upd.alex.httprequest.core.HttpRequest;
import com.evrovan.upd.alex.httprequest.core.HttpRequestListener;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米登录实现类
 */
public class MILoginManager extends LoginManagerImpl implements IOtherSettingManager {

    /**
     * Created by the first getInstance call and set back to null by destroy, so the next
     * getInstance builds a new object from fresh arguments.
     */
    private static MILoginManager instance;
    /**
     * Listener of the latest login call; the token step, the passport step and onFail read it from
     * here, and destroy sets it to null.
     */
    private IResponseUIListener listener;
    private Context context;
    /**
     * Computed once in the constructor and sent as instance_id in both the login and the logout
     * request.
     */
    private String instanceId;
    /**
     * Own copy of the client id; clientSecret2 below signs the passport parameters together with
     * it.
     */
    private String clientId2;
    private String clientSecret2;
    private String accessToken;
    private String refreshToken;
    private String mobileAppId;
    private String redirectUrl;
    private String mobileSecret;
    /**
     * Written by AuthTask only when the SDK returns a code, then read by requestAccessToken.
     */
    private String authCode;
    private String expiresIn;
    private String openId;
    /**
     * Sent to the passport server as isthird, "1" for true and "0" for false.
     */
    private boolean getThirdUser;
    /**
     * Activity of the latest login, handed to the SDK inside AuthTask.doInBackground.
     */
    private Activity activity;

    /**
     * Keeps the application context so the long-lived instance does not hold the caller's
     * Activity. A null or empty redirectUrl falls back to REDIRECT_URL_FOR_MI before checkArgs
     * runs, so the check sees the resolved URL. The log line masks both secrets but prints the raw
     * redirectUrl argument.
     */
    protected MILoginManager(Context context, String appId, String mobileSecret, String redirectUrl, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        clientId2 = clientId;
        clientSecret2 = clientSecret;
        this.context = context.getApplicationContext();
        instanceId = MobileUtil.getInstanceId(this.context);
        this.mobileSecret = mobileSecret;
        if (TextUtils.isEmpty(redirectUrl)) {
            this.redirectUrl = PassportConstant.REDIRECT_URL_FOR_MI;
        } else {
            this.redirectUrl = redirectUrl;
        }
        mobileAppId = appId;
        Logger.i("MILoginManager", String.format("[MILoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mobileAppId=%s, mobileSecret=%s, mInstanceId=%s, redirectUrl=%s", this.context, clientId, "***", appId, "***", instanceId, redirectUrl));
        ConfigUtils.checkArgs("[MILoginManager] appId, mobileSecret, redirectUrl", appId, mobileSecret, this.redirectUrl);
    }

    /**
     * Once an instance exists, later calls return it and ignore their arguments until destroy
     * resets it; synchronized so two threads racing on the first call cannot both construct one.
     */
    public static synchronized ILoginManager getInstance(Context context, String appId, String mobileSecret, String redirectUrl, String clientId, String clientSecret) {
        if (null == instance) {
            instance = new MILoginManager(context, appId, mobileSecret, redirectUrl, clientId, clientSecret);
        }
        return instance;
    }

    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.MI;
    }

    /**
     * Afterwards context is null, so logout returns early. An onFail already posted finds listener
     * null and delivers nothing.
     */
    @Override
    public void destroy() {
        Logger.i("MILoginManager", "[destroy] [call] mContext=" + context + ", mListener=" + listener + ", mInstance=" + instance);
        context = null;
        listener = null;
        instance = null;
    }

    /**
     * Returns the openId that requestAccessToken saved; logout removes it.
     */
    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i("MILoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    /**
     * Serves the user JSON cached by loginSogouPassport without any network call. Null or empty
     * text fails with ERR_CODE_USERINFO_NO_CONTENT and unparsable text fails with
     * ERR_CODE_RESULT_FORMAT, both on the caller's thread.
     */
    @Override
    public void getUserInfo(IResponseUIListener uiListener) {
        String userInfo = PreferenceUtil.getUserinfo(context);
        Logger.i("MILoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
        if (null == userInfo || TextUtils.isEmpty(userInfo)) {
            uiListener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        } else {
            try {
                JSONObject userInfoObj = new JSONObject(userInfo);
                uiListener.onSuccess(userInfoObj);
            } catch (JSONException e) {
                e.printStackTrace();
                uiListener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        }
    }

    /**
     * Returns false on every call.
     */
    @Override
    public boolean isInstalled(Activity activity) {
        boolean isSupport = false;
        Logger.i("MILoginManager", "[isInstalled] [call] isInstalled=" + isSupport);
        return isSupport;
    }

    /**
     * Returns true on every call.
     */
    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        boolean isSupport = true;
        Logger.i("MILoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSupport);
        return isSupport;
    }

    /**
     * AuthTask and the later HTTP callbacks read the listener, the flag and the activity from
     * fields rather than from arguments. The task runs on THREAD_POOL_EXECUTOR so its blocking
     * wait does not hold up tasks queued on the serial default executor.
     */
    @Override
    public void login(Activity activity, final String showName, final IResponseUIListener uiListener, boolean getThirdUser) {
        Logger.i("MILoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName() + ", getThirdUser=" + getThirdUser);
        listener = uiListener;
        this.getThirdUser = getThirdUser;
        this.activity = activity;
        new AuthTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Returns true only after storing a code in authCode. Each failure path calls onFail itself,
     * so onPostExecute never needs to report an error.
     */
    private class AuthTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.i("MILoginManager", "[AuthTask.doInBackground] [start get auth code from xiaomi service]");
            Activity activity = MILoginManager.this.activity;
            try {
                // Long.valueOf throws on a non-numeric appId, which ends in the final generic
                // catch; getResult blocks for at most 30 seconds, which is why this runs off the
                // main thread.
                XiaomiOAuthResults results = new XiaomiOAuthorize()
                        .setAppId(Long.valueOf(mobileAppId))
                        .setRedirectUrl(redirectUrl)
                        .setScope(new int[] { 1, 3 })
                        .setKeepCookies(true)
                        .startGetOAuthCode(activity)
                        .getResult(30, TimeUnit.SECONDS);
                // SDK error codes and messages go to the caller unchanged.
                if (results.hasError()) {
                    int errorCode = results.getErrorCode();
                    String errorMessage = results.getErrorMessage();
                    onFail(errorCode, errorMessage);
                } else {
                    authCode = results.getCode();
                    return true;
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "用户取消登录");
            } catch (IOException e) {
                e.printStackTrace();
                onFail(PassportConstant.ERR_CODE_HTTP_FAIL_EXCEPTION_IO, "读写异常");
            } catch (XMAuthericationException e) {
                e.printStackTrace();
                onFail(-1003, "小米用户验证失败");
            } catch (Exception e) {
                e.printStackTrace();
                onFail(-1002, "异常情况，登录失败");
            }
            Logger.d("MILoginManager", "[AuthTask.doInBackground] [get oauth code end]");
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread; false means onFail was already called, so nothing more
            // happens.
            if (success) {
                requestAccessToken();
            }
        }
    }

    private void requestAccessToken() {
        Logger.d("MILoginManager", "[getAccessToken] [start get xiaomi access token]");
        try {
            String appId = URLEncoder.encode(mobileAppId, "UTF-8");
            String redirectUrl = URLEncoder.encode(this.redirectUrl, "UTF-8");
            String secretKey = URLEncoder.encode(mobileSecret, "UTF-8");
            String grantType = URLEncoder.encode("authorization_code", "UTF-8");
            String authCode = URLEncoder.encode(this.authCode, "UTF-8");
            String url = PassportConstant.ACCESS_TOKEN_FOR_MI + "client_id=" + appId
                    + "&redirect_uri=" + redirectUrl
                    + "&client_secret=" + secretKey
                    + "&grant_type=" + grantType
                    + "&code=" + authCode;
            HttpRequest httpRequest = new HttpRequest(0, 10, url, new HttpRequestListener() {
                @Override
                public void onResult(int statusCode, String s) {
                    Logger.i("MILoginManager", "[getAccessToken.onResponse] [get xiaomi access token result] responseCode=" + statusCode);
                    try {
                        // Removes the marker text from the response so what remains can be parsed
                        // as a JSON object.
                        s = s.replace("&&&START&&&", "");
                        JSONObject json = new JSONObject(s);
                        // An error response carries the code as a string, which is turned into an
                        // int before going to onFail.
                        if (json.has("error")) {
                            String errorCode = json.getString("error");
                            String errorMessage = json.getString("error_description");
                            MILoginManager.this.onFail(Integer.valueOf(errorCode), errorMessage);
                        } else {
                            // openId goes to preferences before the passport step, so
                            // getThirdPartOpenId returns it even if that step fails; refreshToken
                            // stays only in the field, where loginSogouPassport reads it.
                            accessToken = json.getString("access_token");
                            refreshToken = json.getString("refresh_token");
                            openId = json.getString("openId");
                            PreferenceUtil.setThirdPartOpenId(MILoginManager.this.context, openId);
                            expiresIn = json.getString("expires_in");
                            loginSogouPassport(openId, accessToken, expiresIn, getThirdUser, listener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MILoginManager.this.onFail(PassportConstant.ERR_CODE_RESULT_JSONEXCEPTION, "小米json解析出现问题");
                    }
                }
            });
            httpRequest.execute();
        } catch (IOException e) {
            e.printStackTrace();
            onFail(PassportConstant.ERR_CODE_HTTP_FAIL_EXCEPTION_IO, "读写异常");
        }
    }

    /**
     * On success it saves the user through UserInfoManager, stores sgid when present, caches the
     * whole JSON for getUserInfo and then hands the JSON to the caller. Passport errors go
     * straight to listener.onFail, not through this class's onFail.
     */
    private void loginSogouPassport(final String openId, final String accessToken, final String expiresIn, boolean getThirdUser, final IResponseUIListener listener) {
        Logger.i("MILoginManager", "[loginSogouPassport] openId=" + openId);
        PassportRequest passportRequest = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_MI, 11, 0, new IResponseUIListener() {
            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("MILoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ", errMsg=" + errMsg);
                listener.onFail(errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    Logger.i("MILoginManager", "[loginSogouPassport.onSuccess] [login sg passport]");
                    UserInfoManager.getInstance(context).saveUserInfo(json, false);
                    if (json.has("sgid")) {
                        String sgid = json.getString("sgid");
                        PreferenceUtil.setSgid(context, sgid);
                    }
                    String userinfo = json.toString();
                    PreferenceUtil.setUserinfo(context, userinfo);
                    listener.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Keys are inserted in alphabetical order, and the LinkedHashMap keeps that order when
        // getParamsMD5 reads the map.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String instanceId = this.instanceId;
        params.put("access_token", accessToken);
        params.put("client_id", clientId2);
        params.put("expires_in", expiresIn);
        params.put("instance_id", instanceId);
        params.put("isthird", getThirdUser ? "1" : "0");
        params.put("openid", openId);
        params.put("refresh_token", refreshToken);
        // The signature covers only the seven entries above; code itself and third_appid are added
        // afterwards and are not part of its input.
        String code = CommonUtil.getParamsMD5(params, clientSecret2);
        params.put("code", code);
        params.put("third_appid", mobileAppId);
        passportRequest.setParams(params);
        passportRequest.execute();
    }

    /**
     * sgid is read before removeSgid so the request can still carry it. Local caches are cleared
     * before the request is sent, and the null listener means the server's answer is never
     * reported.
     */
    @Override
    public void logout() {
        if (context == null) {
            Logger.i("MILoginManager", "##logout## [logout] [call] [fail, because context is null]");
            return;
        }
        PassportRequest passportRequest = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i("MILoginManager", "##logout## [logout] [call] sgid=" + sgid + ", clientId=" + clientId2);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String instance_id = instanceId;
        params.put("client_id", clientId2);
        params.put("instance_id", instance_id);
        params.put("sgid", sgid);
        String code = CommonUtil.getParamsMD5(params, clientSecret2);
        params.put("code", code);
        passportRequest.setParams(params);
        UserInfoManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        passportRequest.execute();
        PreferenceUtil.removeLoginType(context);
    }

    public void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
    }

    /**
     * Calls the listener on the calling thread, unlike onFail; does nothing when no listener is
     * set.
     */
    public void onSuccess(JSONObject jsonObject) {
        if (listener != null) {
            listener.onSuccess(jsonObject);
        }
    }

    /**
     * Posts to the main looper because AuthTask calls this from a background thread; listener is
     * read when the runnable runs, not when it is posted.
     */
    public void onFail(final int errCode, final String errMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Logger.i("MILoginManager", "[onFail] [login xiao mi] errCode=" + errCode + ", errMsg=" + errMsg);
                    listener.onFail(errCode, errMsg);
                }
            }
        });
    }
}
