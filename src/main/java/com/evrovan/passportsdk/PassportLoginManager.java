package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.ImageDownloadTask;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passport account and password login. When the server asks for an image captcha it answers
 * 20257; the captcha image for a token comes from getCheckCode, and a wrong captcha is 20221.
 */
public class PassportLoginManager {
    private static final String TAG = "PassportLoginManager";

    private static PassportLoginManager instance;
    private Context context;
    private String clientId;
    private String clientSecret;

    private PassportLoginManager(Context context, String clientId, String clientSecret) {
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public static synchronized PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new PassportLoginManager(context, clientId, clientSecret);
        }
        return instance;
    }

    /**
     * The signature covers client_id through username; captcha and token follow it unsigned.
     */
    public void login(String account, String password, String captcha, String token, final IResponseUIListener listener) {
        Logger.i(TAG, "##login## [login] [call] account=" + account);
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            listener.onFail(PassportConstant.ERR_CODE_BAD_PARAMS, "\u8d26\u53f7\u6216\u5bc6\u7801\u4e3a\u7a7a");
            return;
        }
        PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_LOGIN, 11, 0,
                new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Logger.i(TAG, "[login.onSuccess] [login sg passport]");
                        try {
                            UserInfoManager.getInstance(context).saveUserInfo(result, false);
                            if (result.has("sgid")) {
                                PreferenceUtil.setSgid(context, result.getString("sgid"));
                            }
                            PreferenceUtil.setUserinfo(context, result.toString());
                            listener.onSuccess(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SogouPlus.onException(e);
                            listener.onFail(-8, e.toString());
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Logger.i(TAG, "[login.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + errMsg);
                        listener.onFail(errCode, errMsg);
                    }
                });
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", clientId);
        params.put("ct", Long.toString(System.currentTimeMillis()));
        params.put("instance_id", MobileUtil.getInstanceId(context));
        params.put("password", password);
        params.put("username", account);
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        if (!TextUtils.isEmpty(captcha)) {
            params.put("captcha", captcha);
        }
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        request.setParams(params);
        request.execute();
    }

    public void getCheckCode(String token, ImageDownloaderListener listener) {
        new ImageDownloadTask(PassportInternalConstant.PASSPORT_URL_CHECKCODE + token, listener,
                "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25").execute();
    }

    /**
     * Local state is cleared at once; the server's answer is not reported.
     */
    public void logout() {
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i(TAG, "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + clientId);
        PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", clientId);
        params.put("instance_id", MobileUtil.getInstanceId(context));
        params.put("sgid", sgid);
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        request.setParams(params);
        UserInfoManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        request.execute();
    }
}
