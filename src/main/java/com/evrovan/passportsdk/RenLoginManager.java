/*
 * Implements the RENREN provider as a singleton built the same way as the QQWAP manager. login
 * stores the caller's listener statically and opens WebViewLoginActivity for ProviderType.RENREN
 * without a wap app id. User info and the open id are only read from preferences. logout signs its
 * parameters with signParams, a local scheme that hashes the ampersand-joined key=value pairs plus
 * the client secret, instead of CommonUtil.getParamsMD5. It then clears the cached user data and
 * the sgid before sending the request. destroy nulls the context, listener and instance, so a
 * later getInstance starts over.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.evrovan.passportsdk.activity.WebViewLoginActivity;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人人登陆相关的管理
 *
 */
public class RenLoginManager extends LoginManagerImpl {
    private static final String TAG = "RenLoginManager";

    private static RenLoginManager instance;

    private Context context;

    /**
     * Credential copies used for login and for signing in signParams.
     */
    private String clientId9;
    private String clientSecret9;

    public static IResponseUIListener listener;
    
    /**
     * Read once at construction and reused by logout, whereas the base class reads the instance id
     * fresh for each request.
     */
    private String instanceId;

    /**
     * 私有构造函数
     * 
     * @param context
     * @param appId
     * @param clientId
     * @param clientSecret
     */
    private RenLoginManager(Context context, String appId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        // Unlike the QQWAP manager, the conversion to an application context happens here, because
        // getInstance passes the caller's context straight through.
        this.context = context.getApplicationContext();

        this.clientId9 = clientId;
        this.clientSecret9 = clientSecret;
        
        instanceId = MobileUtil.getInstanceId(this.context);
        
        Logger.i(TAG, String.format("[RenLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mInstanceId=%s",
                this.context, this.clientId9, "***", instanceId));
    }

    /**
     * 得到单例
     * 
     * @param context
     * @param appId
     * @param clientId
     * @param clientSecret
     * @return
     */
    public synchronized static ILoginManager getInstance(Context context, String appId,
            String clientId, String clientSecret) {
        // Later arguments are ignored while an instance exists.
        if (instance == null) {
            instance = new RenLoginManager(context, appId, clientId, clientSecret);
        }
        return instance;
    }

    /**
     * Joins the parameters in map iteration order as &key=value, appends &secret, drops the
     * leading &, and hashes the result. For example, client_id=c, instance_id=i, sgid=s and secret
     * k give MD5("client_id=c&instance_id=i&sgid=s&k"). A null value becomes the text "null", and
     * an empty map hashes just "k".
     */
    private String signParams(HashMap<String, String> params) {
        final Set<String> keySet = params.keySet();
        final List<String> keyList = new ArrayList<String>(keySet);
        String key = null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0, keyNum = keyList.size(); i < keyNum; i++) {
            key = keyList.get(i);
            sb.append("&" + key + "=" + params.get(key));
        }
        sb.append("&" + clientSecret9);
        // Removes the & added before the first pair, or before the secret when the map is empty.
        sb.deleteCharAt(0);
        String code = CommonUtil.String2MD5(sb.toString());

        return code;
    }
    
    @Override
    public void destroy(){
        Logger.i(TAG,"[destroy] [call] mContext="+context+", mInstance="+instance+", mListener="+listener);
        // Later calls on a retained reference use a null context.
        context = null;
        listener = null;
        instance = null;
    }
    
    @Override
    public String getThirdPartOpenId(){
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i(TAG, "[getThirdPartOpenId] [call] openId="+openId);
        return openId;
    }
    
    @Override
    public void getUserInfo(IResponseUIListener listener){
        String userInfoStr = PreferenceUtil.getUserinfo(context);
        Logger.i(TAG, "[getUserInfo] [call] userInfo="+userInfoStr);
        // Missing or empty cached text is reported as no content, and unparsable text as a format
        // error.
        if(userInfoStr==null||TextUtils.isEmpty(userInfoStr)){
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "\u6ca1\u6709\u7528\u6237\u4fe1\u606f");
            return;
        }
        try{
            JSONObject userInfoObj = new JSONObject(userInfoStr);
            listener.onSuccess(userInfoObj);
        }catch(JSONException e){
            e.printStackTrace();
            listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "\u7528\u6237\u4fe1\u606f\u683c\u5f0f\u4e0d\u6b63\u786e");
        }
    }

    @Override
    public void login(Activity activity, String activityCls, IResponseUIListener listener, boolean needUserInfo) {
        Logger.i(TAG, "##login## [login] [call] activity="+activity.getLocalClassName());
        // Each login replaces the previously stored listener.
        RenLoginManager.listener = listener;
        WebViewLoginActivity.startActivity(activity, clientId9, ProviderType.RENREN, needUserInfo,null);
    }

    @Override
    public void logout() {
        PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
        // Read before removeSgid below, so the request still carries the current sgid.
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i(TAG, "##logout## [logout] [call] sgid=" + sgid+",clientId="+clientId9);
        // Insertion order here is the order signParams hashes in, so the key order must not
        // change.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        String instanceId = this.instanceId;
        params.put("client_id", clientId9);
        params.put("instance_id", instanceId);
        params.put("sgid", sgid);
        String code = signParams(params);
        params.put("code", code);
        request.setParams(params);
        
        // Cleared before execute, with no response listener attached, so local logout does not
        // depend on the server.
        UserInfoManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        request.execute();

    }

}
