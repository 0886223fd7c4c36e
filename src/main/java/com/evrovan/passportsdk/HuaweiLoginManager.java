/*
 * Logs in to the passport service with a Huawei access token and uid that the caller has already
 * obtained and passed in a BaseExtraEntity; login shows no UI of its own. The token is posted to
 * the Huawei auth URL with a signature built with the client secret. A successful response is
 * saved through UserInfoManager and to preferences (sgid, open id, raw JSON) before the caller's
 * listener is told. Logout clears the same stored data and then sends a signed logout request. One
 * instance is shared until destroy clears it.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.entity.BaseExtraEntity;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为登录
 *
 */
public class HuaweiLoginManager extends LoginManagerImpl {
    private static final String TAG = "HuaWeiLoginMananger";

    private static HuaweiLoginManager mInstance;
    private Context context;
    private String clientId7;
    private String clientSecret7;
    private String mobileAppId;
    private BaseExtraEntity extraEntity;
    private String instanceId;

    /**
     * Only the first call's arguments are used. A later call with a different BaseExtraEntity
     * still gets the instance holding the first entity's token and uid.
     */
    public static synchronized HuaweiLoginManager getInstance(Context context, String appId,
            String clientId, String clientSecret, BaseExtraEntity extraEntity) {
        if (mInstance == null) {
            mInstance = new HuaweiLoginManager(context, appId, clientId, clientSecret, extraEntity);
        }
        return mInstance;
    }

    private HuaweiLoginManager(Context context, String appId, String clientId,
            String clientSecret, BaseExtraEntity extraEntity) {
        super(clientId, clientSecret, context);
        this.context = context.getApplicationContext();
        this.clientId7 = clientId;
        this.clientSecret7 = clientSecret;
        this.extraEntity = extraEntity;
        this.mobileAppId = appId;
        this.instanceId = MobileUtil.getInstanceId(this.context);
        Logger.i(
                TAG,
                String.format(
                        "[HuaWeiLoginMananger] mContext=%s, mClientId=%s, mClientSecret=%s, mobileAppId=%s, mInstanceId=%s",
                        this.context, this.clientId7, "***", appId, instanceId));
    }

    @Override
    public void destroy() {
        // With the context null, a later logout returns early.
        Logger.i(TAG, "[destroy] [call] mContext=" + context + ", mInstance=" + mInstance);
        context = null;
        mInstance = null;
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
        // Missing or empty text reports ERR_CODE_USERINFO_NO_CONTENT. Text that fails to parse as
        // a JSON object reports ERR_CODE_RESULT_FORMAT.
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

    @Override
    public void login(Activity activity, String showUI, final IResponseUIListener listener,
                      boolean isThirdUser) {
        Logger.i(TAG, "##login## [login] [call] activity=" + activity.getLocalClassName()
                + ", getThirdUser=" + isThirdUser);

        // The callback stores the result before forwarding it, so the caller's onSuccess can
        // already read the saved user info.
        PassportRequest request = new PassportRequest(context,
                PassportInternalConstant.PASSPORT_URL_AUTH_HUAWEI,
                11, 0, new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Logger.i(TAG, "[login.onSuccess] [login sg passport]");
                    UserInfoManager.getInstance(context).saveUserInfo(result, false);
                    // sgid is saved only when the response carries it; otherwise the sgid stored
                    // earlier remains.
                    if (result.has("sgid")) {
                        PreferenceUtil.setSgid(context, result.getString("sgid"));
                    }
                    String userInfo = result.toString();
                    // The open id comes from the entity passed at construction, not from the
                    // response.
                    PreferenceUtil.setThirdPartOpenId(context, extraEntity.getUid());
                    PreferenceUtil.setUserinfo(context, userInfo);

                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i(TAG, "[login.onFail] [login sg passport] errCode=" + errCode
                        + ", errMsg=" + errMsg);
                listener.onFail(errCode, errMsg);
            }
        });

        // Insertion order matters. The signature is computed, with the client secret, over
        // access_token, client_id, expires_in, instance_id, isthird and openid in the order they
        // are put here.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", extraEntity.getAccessToken());
        params.put("client_id", clientId7);
        // expires_in is sent as a fixed string, not taken from the entity.
        params.put("expires_in", "7776000");
        params.put("instance_id", instanceId);
        // isthird is always "1", whatever isThirdUser is passed to login.
        params.put("isthird", "1");
        params.put("openid", extraEntity.getUid());
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret7));

        // uniqname and third_appid are added after the code, so they are sent but not covered by
        // the signature.
        params.put("uniqname", extraEntity.getUniqname());
        params.put("third_appid", mobileAppId);
        request.setParams(params);
        request.execute();
    }

    @Override
    public void logout() {
        if (context == null) {
            Logger.i(TAG, "##logout## [logout] [call] [fail, because context is null]");
            return;
        }
        PassportRequest request = new PassportRequest(context,
                PassportInternalConstant.PASSPORT_URL_LOGOUT,
                11, 0, null);

        // The sgid has to be read here, before removeSgid runs below.
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i(TAG, "##logout## [logout] [call] sgid=" + sgid + ", clientId=" + clientId7);
        
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", clientId7);
        params.put("instance_id", instanceId);
        params.put("sgid", sgid);
        // The signature covers client_id, instance_id and sgid in that order.
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret7));
        request.setParams(params);
        
        // Local data is cleared before execute, so the local logout does not wait for the server.
        UserInfoManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);

        request.execute();
    }
}
