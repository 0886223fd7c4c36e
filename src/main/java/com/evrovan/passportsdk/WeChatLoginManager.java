/*
 * Drives WeChat OAuth login and exchanges the resulting authorization code for a passport session.
 * login records the listener and the third-party flag, checks that WeChat is installed and recent
 * enough, saves app info and sends a SendAuth request. The WeChat SDK result arrives later through
 * callback, which maps errors or extracts the code from the response URL with parseAuthCode. The
 * code then goes to loginToPassport, which posts it and stores the returned user JSON, sgid and
 * openid in preferences. getUserInfo, getThirdPartOpenId and logout read or clear those same
 * stored values. The instance is a static singleton reset by destroy.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.prefs.LoginPreferences;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginManager extends LoginManagerImpl implements IOtherSettingManager {
    private static final String TAG = "WeChatLoginManager";

    private static WeChatLoginManager instance = null;
    private        Context            context;
    public         IWXAPI             iwxapi;
    private        String             clientId4;
    private        String             clientSecret4;
    private        String             instanceId;
    private        IResponseUIListener listener     ;
    private        String             thirdAppId   = "";
    /**
     * Set by login and read later in callback, so it carries the third-party choice across the
     * asynchronous WeChat round trip.
     */
    private        boolean            thirdUser    ;

    protected WeChatLoginManager(Context context, String mAppId, String mClientId, String mClientSecret) {
        super(mClientId, mClientSecret, context);
        this.context = context.getApplicationContext();
        this.thirdAppId = mAppId;
        this.clientId4 = mClientId;
        this.clientSecret4 = mClientSecret;
        // Computed once here and reused by loginToPassport and logout as the instance_id
        // parameter.
        this.instanceId = MobileUtil.getInstanceId(this.context);

        Logger.i(TAG, String.format("[WeChatLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mobileAppId=%s, mInstanceId=%s", this.context, mClientId, "***", this.thirdAppId, this.instanceId));

        ConfigUtils.checkArgs("[WeChatLoginManager] appId", mAppId);
        ConfigUtils.checkWeChatManifestConfig(context);

        // Registering the app id is what lets WeChat return its result to this app. Without it,
        // iwxapi.sendReq in login cannot complete a round trip.
        iwxapi = WXAPIFactory.createWXAPI(this.context, mAppId, false);
        iwxapi.registerApp(mAppId);
    }

    private String parseAuthCode(Bundle bundle) {
        String resultString = bundle.getString("_wxapi_sendauth_resp_url");
        if(resultString==null){
            notifyFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO, "微信版本太低，请升级", listener);
            return "";
        }
        // The response URL carries "code" and "state" in its query string
        String[] resultList = resultString.split("\\?");
        if (resultList == null || resultList.length < 2) {
            notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误", listener);
            return "";
        }
        resultString = resultList[1];
        resultList = resultString.split("&");
        // At least two "&"-separated pieces are required, so a query string with code alone and no
        // state is rejected here.
        if (resultList == null || resultList.length < 2) {
            notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误", listener);
            return "";
        }
        JSONObject jsonObj = new JSONObject();
        for (int i = 0; i < resultList.length; i++) {
            if (resultList[i] == null || resultList[i].length() <= 0) {
                continue;
            }
            String[] kv = resultList[i].split("=");
            // A piece with no "=" or with more than one "=" does not split into exactly two parts
            // and is dropped silently.
            if ((kv != null) && (kv.length == 2)) {
                try {
                    jsonObj.put(kv[0], kv[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(!jsonObj.has("state")){
            notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "state错误", listener);
            return "";
        } else {
            try {
                String state = jsonObj.getString("state");
                // The state must equal the value login put on the SendAuth request; any other
                // value is treated as a failed request.
                if(!"sogou_sdk".equals(state)){
                    notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "state错误", listener);
                    return "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObj.has("code")) {
            try {
                String code = jsonObj.getString("code");
                return code;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误", listener);
            return "";
        }
        return "";
    }

    /**
     * Tolerates a null listener, which parseAuthCode can pass if login has never set one.
     */
    private void notifyFail(int errCode, String errMsg, IResponseUIListener listener) {
        Logger.i(TAG, "[failResult] [login wx fail] errCode=" + errCode + ",errMsg=" + errMsg);
        if (listener != null) {
            listener.onFail(errCode, errMsg);
        }
    }

    /**
     * Posts the WeChat code to the passport weixin auth URL. On success it saves the user info
     * through UserInfoManager and stores the sgid, the openid and the full result JSON in
     * preferences before notifying the listener, so getUserInfo and logout can later read them.
     */
    private void loginToPassport(String code, boolean isThird, final IResponseUIListener listener) {
        Logger.i(TAG, "[loginSogouPassport] code=" + code + ",isThird=" + isThird);
        PassportRequest req = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_WEIXIN, 11, 0, new IResponseUIListener() {

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i(TAG, "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + errMsg);
                listener.onFail(errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                Logger.i(TAG, "[loginSogouPassport.onSuccess] [login sg passport]");
                try {
                    UserInfoManager.getInstance(context).saveUserInfo(result, false);

                    if (result.has("sgid")) PreferenceUtil.setSgid(context, result.getString("sgid"));
                    if (result.has("openid"))
                        PreferenceUtil.setThirdPartOpenId(context, result.getString("openid"));

                    String resultStr = result.toString();
                    PreferenceUtil.setUserinfo(context, resultStr);

                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    // A missing or non-string field while saving is reported with code -8 and the
                    // exception text. Values stored before the failure stay in preferences.
                    listener.onFail(-8, e.toString());
                }
            }
        });

        // A LinkedHashMap keeps the parameters in the order they are put.
        HashMap<String, String> params = new LinkedHashMap<>();
        String instanceId = this.instanceId;
        params.put("tcode", code);
        params.put("appid_type", "1");
        params.put("client_id", this.clientId4);
        params.put("instance_id", instanceId);
        params.put("isthird", isThird ? "1" : "0");
        params.put("third_appid", this.thirdAppId);
        req.setParams(params);
        req.execute();
    }

    /**
     * Only the first call's arguments take effect; mAppSecret is never used. The return type is
     * the interface, so callers reach callback and setIResponseUIListener only by casting.
     */
    public synchronized static ILoginManager getInstance(Context context, String mAppId, String mAppSecret, String mClientId, String mClientSecret) {
        if (instance == null) {
            instance = new WeChatLoginManager(context, mAppId, mClientId, mClientSecret);
        }
        return instance;
    }

    public void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener){
    }

    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.WECHAT;
    }

    /**
     * Sets the listener only if none is stored. login, by contrast, always replaces it.
     */
    public void setIResponseUIListener(IResponseUIListener mListener) {
        if (this.listener == null) {
            this.listener = mListener;
        }
    }

    /**
     * Handles the WeChat SDK response for the request sent by login. ERR_OK leads to code parsing
     * and the passport exchange; other codes are mapped to passport error codes.
     */
    public void callback(BaseResp resp, Bundle bundle) {
        LoginPreferences preference = new LoginPreferences(context);
        // Saved login result info is cleared before anything else, even when the listener is
        // missing and the method returns early.
        preference.clearLoginResultInfo();

        int errCode = resp.errCode;
        Logger.i(TAG, "[callback] [wx result] errCode=" + errCode + ",errStr="+resp.errStr);
        if (listener == null) {
            Logger.i(TAG, "[callback] [fail because login listener is null]");
            return;
        }

        if (errCode == BaseResp.ErrCode.ERR_OK) {
            String code = parseAuthCode(bundle);
            if (!TextUtils.isEmpty(code)) {
                loginToPassport(code, thirdUser, listener);
            }
        } else {
            // Any error other than denial or cancellation falls through to the generic "login send
            // failed" code.
            int _errCode = PassportConstant.ERR_CODE_LOGIN_SENT_FAILED;
            String errMsg = "登陆请求失败";
            switch (errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    _errCode = PassportConstant.ERR_CODE_AUTH_DENIED;
                    errMsg = "用户拒绝";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    _errCode = PassportConstant.ERR_CODE_LOGIN_CANCEL;
                    errMsg = "用户取消1";
                    break;
            }
            notifyFail(_errCode, errMsg, listener);
        }
    }

    @Override
    public void destroy() {
        // Nulls the WeChat API handle too. isInstalled, isSupportSSOLogin and login on this object
        // would then fail, so callers must call getInstance again after destroy.
        Logger.i(TAG, "[destroy] [call] mContext=" + context + ", mInstance=" + instance + ", mListener=" + listener+", iwxapi="+iwxapi);
        this.context = null;
        this.listener = null;
        this.iwxapi = null;
        instance = null;
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i(TAG, "[getThirdPartOpenId] [call] openId=" + openId);
        // Converts a null stored value to "".
        return TextUtils.isEmpty(openId) ? "" : openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        String userInfo = PreferenceUtil.getUserinfo(context);
        Logger.i(TAG, "[getUserInfo] [call] userInfo=" + userInfo);
        int errCode;
        String errMessage;
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject userJson = new JSONObject(userInfo);
                listener.onSuccess(userJson);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                errCode = PassportConstant.ERR_CODE_RESULT_FORMAT;
                errMessage = "用户信息格式不正确";
            }
        }else{
            errCode = PassportConstant.ERR_CODE_USERINFO_NO_CONTENT;
            errMessage = "没有用户信息";
        }

        listener.onFail(errCode, errMessage);
    }

    @Override
    public boolean isInstalled(Activity activity) {
        boolean isInstalled = iwxapi.isWXAppInstalled();
        Logger.i(TAG, "[isInstalled] [call] isInstalled=" + isInstalled);
        return isInstalled;
    }

    /**
     * Check if wechat app 4.6 and above is installed, which supports the sso.
     */
    @Override
    public boolean isSupportSSOLogin(Activity activity) {

        boolean isInstalled = iwxapi.isWXAppInstalled();
        boolean isSupport = false;
        if (isInstalled) {
            String wx_package = "com.tencent.mm";
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(wx_package, 0);
                // An unknown version is given the benefit of the doubt and treated as supported.
                if (packageInfo == null || TextUtils.isEmpty(packageInfo.versionName)) {
                    isSupport = true;
                } else {
                    String[] versionArr = packageInfo.versionName.split("\\.");
                    if (versionArr.length >= 2 && CommonUtil.isNumeric(versionArr[0]) && CommonUtil.isNumeric(versionArr[1])) {
                        // Requires a major version above 4, or 4 with a minor version above 5. For
                        // example, "4.6" gives true, "4.5" false, "5.0" true and "3.9" false.
                        isSupport = Integer.valueOf(versionArr[0]) >= 4 && (Integer.valueOf(versionArr[0]) != 4 || Integer.valueOf(versionArr[1]) > 5);
                    } else {
                        // A version string with a single component or non-numeric parts is also
                        // treated as supported.
                        isSupport = true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                isSupport = false;
                e.printStackTrace();
            }
        } else {
            isSupport = false;
        }
        Logger.i(TAG, "[isSupportSSOLogin] [call] isSupport=" + isSupport);
        return isSupport;
    }

    @Override
    public void login(Activity activity, String wxAppSecret, IResponseUIListener listener, boolean isThird) {

        // Stored before the checks so that both the failure notices below and the later callback
        // use this listener.
        this.listener = listener;
        this.thirdUser = isThird;

        if (!iwxapi.isWXAppInstalled()) {
            notifyFail(PassportConstant.ERR_CODE_NOT_INSTALL, "未安装微信", this.listener);
            return;
        }
        if (!isSupportSSOLogin(activity)) {
            notifyFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO, "微信版本太低，不支持登陆", this.listener);
            return;
        }
        Logger.i(TAG, "##login## [login] [call] activity=" + activity.getLocalClassName() + ", getThirdUser=" + isThird);
        //保存通用时appid信息
        LoginPreferences loginPreferences = new LoginPreferences(context);
        // Persists the app id, client id and secret and the login type so that they are available
        // when the WeChat result is handled.
        loginPreferences.saveAppInfo(thirdAppId,clientId4,clientSecret4);
        loginPreferences.setLoginType(1);
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_timeline";
        // Checked again in parseAuthCode; a response without this exact state is rejected.
        req.state = "sogou_sdk";

        // Returns without waiting; the outcome is delivered to callback.
        iwxapi.sendReq(req);
    }

    @Override
    public void logout() {
        // After destroy the context is null, so logout becomes a logged no-op.
        if (this.context == null) {
            Logger.i(TAG, "##logout## [logout] [call] [fail, because context is null]");
            return;
        }
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i(TAG, "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + this.clientId4);

        PassportRequest req = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
        LinkedHashMap params = new LinkedHashMap();
        params.put("client_id", clientId4);
        String instanceId = this.instanceId;
        params.put("instance_id", instanceId);
        params.put("sgid", sgid);
        // The "code" digest is computed over client_id, instance_id and sgid with the client
        // secret before "code" itself is added, so it does not cover itself.
        params.put("code", CommonUtil.getParamsMD5(params, this.clientSecret4));
        req.setParams(params);
        req.execute();
        // Local user data, openid and sgid are cleared right after the request is sent. Since the
        // request has no listener, the server response does not affect this.
        UserInfoManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
    }
}
