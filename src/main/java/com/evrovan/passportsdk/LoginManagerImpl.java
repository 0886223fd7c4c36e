/*
 * Provides the shared base for the login managers below: it keeps the client id, client secret and
 * application context, reads the stored sgid from preferences, and sends two signed requests, one
 * that fetches user info and one that verifies an sgid. Both requests are signed the same way. The
 * code is an MD5 of instance id + client id + client secret + millisecond timestamp, and it is
 * sent with that same timestamp as ct. Each request wraps the caller's listener so the result is
 * logged first. A successful user-info result is also cached in preferences, which is where the
 * subclasses' getUserInfo reads it back.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * 登录相关的管理，抽象类
 *
 */
public abstract class LoginManagerImpl implements ILoginManager {
    private static final String TAG = "LoginManagerImpl";

    /**
     * Kept only for request signing; subclasses keep their own copies of the same credentials.
     */
    private String clientId;
    private String clientSecret;
    private Context appContext;

    /**
     * 构造函数
     *
     * @param clientId
     * @param clientSecret
     * @param context
     */
    public LoginManagerImpl(String clientId, String clientSecret,
            Context context) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // The application context is stored so the singleton subclasses never keep an Activity
        // alive.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public String getSgid() {
        // Subclass logout removes this key, so after logout the value is whatever PreferenceUtil
        // returns for a missing entry.
        String sgId = PreferenceUtil.getSgid(appContext);
        Logger.i(TAG, "[getSgid] [call] sgId=" + sgId);
        return sgId;
    }

    /**
     * Unlike verifySgid, the caller's listener is used without a null check, so it must be
     * non-null here.
     */
    @Override
    public void requestUserInfo(String[] fields, final IResponseUIListener listener) {
        Logger.i(TAG, "[requestUserInfo] [call]");
        //调用接口获取用户信息
        IResponseUIListener listener2 = new IResponseUIListener() {

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i(TAG, "[requestUserInfo.onFail] errCode="+errCode+",errMsg="+errMsg);
                listener.onFail(errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                Logger.i(TAG, "[requestUserInfo.onSuccess]");
                // Only a non-null result replaces the cached user info, but the caller is told of
                // success either way, possibly with null.
                if(result!=null){
                    PreferenceUtil.setUserinfo(LoginManagerImpl.this.appContext, result.toString());
                }
                listener.onSuccess(result);
            }
        };
        PassportRequest request = new PassportRequest(appContext, PassportInternalConstant.PASSPORT_URL_GETUSERINFO, 11, 0, listener2);
        // One timestamp read feeds both ct and the hashed string, so the two always match. For
        // example, instance "I", client "C", secret "S" and time 1000 give code = MD5("ICS1000").
        long timeStamp = System.currentTimeMillis();
        request.addParam("sgid", getSgid());
        request.addParam("client_id", clientId);
        request.addParam("ct", timeStamp+"");
        String instanceId = MobileUtil.getInstanceId(appContext);
        String unEncodedCode = instanceId + clientId + clientSecret + timeStamp;
        String code = CommonUtil.String2MD5(unEncodedCode);
        request.addParam("code", code);
        // The fields parameter is sent only when the joined string is non-empty, so a null or
        // empty array requests the default field set.
        String fieldStr = FieldsHelper.join(fields);
        if(!TextUtils.isEmpty(fieldStr)){
            request.addParam("fields", fieldStr);
        }
        request.execute();
    }

    /**
     * The listener may be null here: every callback checks it before forwarding.
     */
    @Override
    public void verifySgid(String sgid, final IResponseUIListener listener) {

        IResponseUIListener responseListener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.i(TAG, "[verifySgid.onSuccess]");
                // A null result, or one whose string form is empty, is reported as a format error
                // rather than as success.
                if(result==null||TextUtils.isEmpty(result.toString())){
                    if (listener != null) {
                        listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "\u8fd4\u56de\u7ed3\u679c\u683c\u5f0f\u9519\u8bef");
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                Logger.i(TAG, "[verifySgid.onFail] errCode=" + errorCode + ", errMsg=" + errMsg);
                if (listener != null) {
                    listener.onFail(errorCode, errMsg);
                }
            }
        };

        // An empty or null argument falls back to the stored sgid. For example, verifySgid("", l)
        // verifies whatever getSgid() returns.
        String mySgid = (TextUtils.isEmpty(sgid) ? getSgid() : sgid);
        Logger.i(TAG, "[verifySgid] [call] sgid=" + mySgid);
        long timeStamp = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(MobileUtil.getInstanceId(appContext));
        sb.append(this.clientId);
        sb.append(this.clientSecret);
        sb.append(Long.toString(timeStamp));
        String unEncodedCode = sb.toString();
        String code = CommonUtil.String2MD5(unEncodedCode);
        PassportRequest request = new PassportRequest(this.appContext, PassportInternalConstant.PASSPORT_URL_VERIFY_SGID, 11, 0, responseListener);
        request.addParam("sgid", mySgid);
        request.addParam("client_id", this.clientId);
        request.addParam("ct", Long.toString(timeStamp));
        request.addParam("code", code);
        Logger.d(TAG, "[verifySgid] sgid=" + mySgid);
        request.execute();

    }

}
