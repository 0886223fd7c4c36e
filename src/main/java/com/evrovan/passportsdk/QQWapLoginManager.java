/*
 * Implements the QQWAP provider as a process-wide singleton. login stores the caller's listener in
 * a public static field, where other code can reach it, and opens WebViewLoginActivity for
 * ProviderType.QQWAP with the client id and wapAppId. User info and the third-party open id are
 * never fetched here; they are only read back from preferences. logout reads the stored sgid,
 * builds a parameter map signed by CommonUtil.getParamsMD5 with the client secret, clears local
 * user data and the sgid, and only then sends the request. destroy nulls the context, the listener
 * and the instance, so the next getInstance builds a fresh manager.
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

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ网页三方登陆
 *
 */
public class QQWapLoginManager extends LoginManagerImpl implements IOtherSettingManager{
    private static final String TAG = "QQWapLoginManager";
    /**
     * Created on the first getInstance call; cleared by destroy.
     */
    private static QQWapLoginManager instance;
    private Context context = null;
    /**
     * Static and overwritten by each login, so only the most recent login's listener is reachable.
     */
    public static IResponseUIListener listener;
    /**
     * Copies of the credentials passed to the base class, used for login and logout signing.
     */
    private String clientId8;
    private String clientSecret8;
    private String wapAppId;

    
    /**
     * 私有函数
     *
     * @param context
     * @param wapAppId
     * @param clientId
     * @param clientSecret
     */
    private QQWapLoginManager(Context context,String wapAppId,String clientId,String clientSecret) {
        super(clientId, clientSecret, context);
        // getInstance already passes the application context, so this is not an Activity.
        this.context = context;
        this.clientId8 = clientId;
        this.clientSecret8 = clientSecret;
        this.wapAppId = wapAppId;
        Logger.i(TAG, String.format("[QQWapLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, wapAppId=%s",this.context, this.clientId8, "***",wapAppId));
    }

    /**
     * 得到单例
     *
     * @param context
     * @param wapAppId
     * @param clientId
     * @param clientSecret
     * @return
     */
    public synchronized static QQWapLoginManager getInstance(Context context,String wapAppId,
            String clientId, String clientSecret) {
        // Once an instance exists, later arguments are ignored until destroy resets it.
        if (instance == null) {
            instance = new QQWapLoginManager(context.getApplicationContext(),wapAppId, clientId,
                    clientSecret);
        }
        return instance;
    }

    @Override
    public void destroy(){
        Logger.i(TAG,"[destroy] [call] mContext="+context+", mInstance="+instance+", mListener="+listener);
        // After this, methods on a retained reference see a null context; getUserInfo guards
        // against that, the others do not.
        listener = null;
        context = null;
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
        // This is the only getUserInfo that checks for a destroyed manager; it reports code -9
        // instead of reading preferences.
        if(context==null){
            Logger.i(TAG, "[getUserInfo] [call] [fail, because context is null]");
            listener.onFail(-9, "context is null");
            return;
        }
        String userInfoStr = PreferenceUtil.getUserinfo(context);
        Logger.i(TAG, "[getUserInfo] [call] userInfo="+userInfoStr);
        // A missing or empty cache is reported as no content; text that is not valid JSON is
        // reported as a format error.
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
    public boolean isInstalled(Activity activity) {
        Logger.i(TAG,"[isInstalled] [call] isInstalled=false");
        //暂不支持本地登录，故isInstalled永远返回false
        return false;
    }

    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        Logger.i(TAG,"[isSupportSSOLogin] [call] isSupport=false");
        //暂不支持本地登录，故isSupportSSOLogin永远返回false
        return false;
    }

    @Override
    public void login(Activity activity, String activityCls, IResponseUIListener listener, boolean needUserInfo) {
        Logger.i(TAG,"##login## [login] [call] activity="+activity.getLocalClassName()+",getThirdUser="+needUserInfo);
        // Stored before the web activity starts, so the listener is already in place when that
        // activity runs.
        QQWapLoginManager.listener = listener;
        WebViewLoginActivity.startActivity(activity, clientId8, ProviderType.QQWAP, needUserInfo,wapAppId);
    }

    @Override
    public void logout() {
        // The sgid must be read before removeSgid below clears it.
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i(TAG, "##logout## [logout] [call] sgid=" + sgid+",clientId="+clientId8);
        PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
        // LinkedHashMap keeps client_id, instance_id, sgid in insertion order whenever the map is
        // iterated.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        String instanceId = MobileUtil.getInstanceId(context);
        params.put("client_id", clientId8);
        params.put("instance_id", instanceId);
        params.put("sgid", sgid);

        // The code is computed before it is added, so it covers only the three parameters above.
        String code = CommonUtil.getParamsMD5(params, clientSecret8);
        params.put("code", code);

        request.setParams(params);

        // Local state is cleared before execute and no listener is attached, so the user is logged
        // out locally whatever the server replies.
        UserInfoManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        request.execute();
    }

}
