/*
 * Handles Baidu login through one shared instance that holds the application context, the client
 * id and secret, and a device instance id read once at construction. Login keeps the caller's
 * listener in a static field and opens WebViewLoginActivity for the BAIDU provider. Stored user
 * info and the open id are read back from preferences. Logout builds a logout request signed by
 * signParams, clears the locally stored user data and then sends the request. destroy drops the
 * shared instance, so the next getInstance call builds a new one.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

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
 * 百度登录
 *
 */
public class BaiduLoginManager extends LoginManagerImpl {
    private static final String TAG = "BaiduLoginManager";

    private static BaiduLoginManager mInstance;
    public static IResponseUIListener loginListener;
    private Context context;
    private String clientId6;
    private String clientSecret6;
    private String instanceId;

    /**
     * Synchronized so that concurrent first calls create a single instance. Once an instance
     * exists, later calls ignore their arguments and return it.
     */
    public static synchronized ILoginManager getInstance(Context context, String appId,
            String clientId, String clientSecret) {
        if (mInstance == null) {
            mInstance = new BaiduLoginManager(context, appId, clientId, clientSecret);
        }
        return mInstance;
    }

    private BaiduLoginManager(Context context, String appId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        // Keeping the application context rather than the caller's means the static instance does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.clientId6 = clientId;
        this.clientSecret6 = clientSecret;
        this.instanceId = MobileUtil.getInstanceId(this.context);
        Logger.i(
                TAG,
                String.format(
                        "[BaiduLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mInstanceId=%s",
                        this.context, this.clientId6, "***", this.instanceId));
    }

    /**
     * 按参数顺序拼接，末尾附加 clientSecret 后计算 MD5 签名
     */
    private String signParams(HashMap<String, String> params) {
        // Entries are joined in the map's iteration order, so the signature has a fixed order only
        // when the caller passes a LinkedHashMap, as logout does. For client_id=a, instance_id=b,
        // sgid=c and secret s, the signed text is "client_id=a&instance_id=b&sgid=c&s". A null
        // value is appended as the text "null".
        Set<String> keysSet = params.keySet();
        List<String> keysList = new ArrayList<String>(keysSet);
        StringBuilder sb = new StringBuilder();
        int size = keysList.size();
        for (int i = 0; i < size; i++) {
            String key = keysList.get(i);
            sb.append("&" + key + "=" + params.get(key));
        }
        sb.append("&" + clientSecret6);
        // Removes the leading "&" written before the first entry, or before the secret when the
        // map is empty.
        sb.deleteCharAt(0);
        return CommonUtil.String2MD5(sb.toString());
    }

    @Override
    public void destroy() {
        Logger.i(TAG, "[destroy] [call] mContext=" + context + ", mListener=" + loginListener
                + ", mInstance=" + mInstance);
        // With the context null, a later logout returns early.
        context = null;
        loginListener = null;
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
        // Missing or empty text fails with ERR_CODE_USERINFO_NO_CONTENT. Text that does not parse
        // as a JSON object fails with ERR_CODE_RESULT_FORMAT.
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
        Logger.i(TAG, "##login## [login] [call] activity=" + activity.getLocalClassName());
        // The listener is kept only in the public static field. The activity is started with just
        // the client id, provider type and third-user flag.
        loginListener = listener;

        WebViewLoginActivity.startActivity(activity, this.clientId6, LoginManagerFactory.ProviderType.BAIDU, isThirdUser, null);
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

        String sgid = PreferenceUtil.getSgid(context);
        Logger.i(TAG, "##logout## [logout] [call] sgid=" + sgid);
        
        // A LinkedHashMap keeps insertion order for signParams. "code" is added after signing, so
        // it is not part of its own signature.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        String instanceId = this.instanceId;
        params.put("client_id", clientId6);
        params.put("instance_id", instanceId);
        params.put("sgid", sgid);
        params.put("code", signParams(params));

        request.setParams(params);

        // Local data is cleared before the request runs, and the request was given no listener, so
        // nothing here depends on the server's answer.
        UserInfoManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);

        request.execute();
    }
}
