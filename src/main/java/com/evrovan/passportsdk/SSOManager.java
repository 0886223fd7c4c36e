/*
 * Signs and sends this app's single sign-on requests to the passport service and routes their
 * results to a caller's listener. One instance lives in a static field: getInstance builds it on
 * first use, and destroy clears it. fastLogin stores a wrapping listener in the shared listener
 * field, then asks PassportPackageCache for user data shared by another app. If data comes back,
 * it hands the JSON to SSOActivity; the public doListenerOnFail and doListenerOnSucc methods then
 * deliver results to that stored listener. obtainToken and obtainNewSgid each encrypt a
 * pipe-joined string that includes the current time and send it with a "ct" parameter holding that
 * same time.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.SSOActivity;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.EnOrDecryped;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MD5;
import com.evrovan.passportsdk.util.MobileUtil;

import org.json.JSONObject;

public class SSOManager {
    private static final   String TAG = "SSOManager";

    /**
     * Shared by every caller. It stays set until destroy nulls it.
     */
    private static SSOManager instance = null;
    private Context           context;
    private String            clientId;
    private String            clientSecret;
    private IResponseUIListener listener;

    private boolean isSsoEnabled() {
        return true;
    }

    private boolean isOfficialApp() {
        return   true;
    }

    /**
     * Returns the MD5 hex digest of the first signing certificate of this app's own package. It
     * returns "" when the package has no signatures or cannot be found, so obtainToken still signs
     * a string in those cases.
     */
    private String getSignatureMd5() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return MD5.hexdigest(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private SSOManager(Context context, String clientId, String clientSecret) {
        // Holding the application context rather than the caller's context keeps the singleton
        // from holding on to an Activity.
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        Logger.i(TAG, String.format("[SSOManager] mContext=%s, mClientId=%s, mClientSecret=%s", this.context, this.clientId, "***"));
    }

    /**
     * The arguments are used only on the first call. Later calls return the existing instance with
     * its original client id and secret until destroy resets the field.
     */
    public synchronized static SSOManager getInstance(Context context, String mClientId, String mClientSecret) {
        if (instance == null) {
            instance = new SSOManager(context, mClientId, mClientSecret);
        }
        return instance;
    }

    /**
     * Clears the static instance so that the next getInstance builds a new manager. Any reference
     * still held to this object is left with a null context.
     */
    public void destroy() {
        Logger.i(TAG, "[destroy] [call] mContext=" + this.context + ", mInstance=" + instance + ", mListener=" + listener);
        this.context = null;
        this.listener = null;
        instance = null;
    }


    /**
     * Reaches only the listener set by the latest fastLogin call. Before any fastLogin, or after
     * destroy, the failure is only logged.
     */
    public void doListenerOnFail(int errorCode,String msg){
        Logger.i(TAG, "[doListenerOnFail] code="+errorCode+",msg="+msg);
        if(listener != null){
            listener.onFail(errorCode,msg);
        }
    }

    public void doListenerOnSucc(JSONObject obj){
        Logger.i(TAG, "[doListenerOnSucc]");
        if(listener != null){
            listener.onSuccess(obj);
        }
    }

    /**
     * Fast login
     */
    public void fastLogin(IResponseUIListener callback) {
        Logger.i(TAG, "##login## [fastLogin] [call]");
        // Wraps the callback so that a null callback is tolerated. The wrapper is kept in the
        // field so that doListenerOnFail and doListenerOnSucc can reach it later.
        listener = new IResponseUIListener() {
            @Override
            public void onFail(int errCode, String errMsg) {
                if (callback != null) callback.onFail(errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (callback != null) callback.onSuccess(result);
            }
        };
        // Both checks return true, so control always goes on to the cached user lookup.
        if (!isSsoEnabled()) {
            return;
        }
        if (!isOfficialApp()) {
            listener.onFail(0, "非官方应用");
            return;
        }
        UserEntity userEntity = LoginManagerFactory.userEntity;
        PassportPackageCache cache = new PassportPackageCache();
        cache.fetchUserInfo(context, userEntity, new PassportPackageCache.ResultCallback() {
            @Override
            public void onResult(String userJson) {
                Logger.i(TAG, "[fastLogin] [get user info from other app]");
                // A null or empty result from the other app is reported as no content. Otherwise
                // the JSON is handed to SSOActivity, which continues the flow.
                if (TextUtils.isEmpty(userJson)) {
                    doListenerOnFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT,"无用户信息");
                } else {
                    SSOActivity.start(context, userJson);
                }
            }
        });

    }

    public void obtainNewSgid(String token,String appId,String stoken,IResponseUIListener listener){
        PassportRequest req = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_SSO_SWAPSGID, 11, 0, listener);
        long currentTime = System.currentTimeMillis();
        String enStoken = "";
        try {
            // The encrypted payload is clientId, instanceId, token and time joined by "|". It is
            // encrypted with appId as the key, unlike obtainToken, which uses the client secret.
            String paramStr = clientId + "|" + MobileUtil.getInstanceId(context) + "|" + token + "|" + currentTime;
            enStoken = EnOrDecryped.encryptSSO(paramStr, appId);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onFail(0, "加密失败");
            return;
        }
        req.addParam("client_id", clientId);
        req.addParam("ct", currentTime + "");
        // The caller's stoken is appended unencrypted after a "|" following the encrypted part.
        req.addParam("stoken", enStoken+"|"+stoken);
        req.execute();
    }

    /**
     * Requests an SSO token, signed with this app's package name and signature digest.
     */
    public void obtainToken(IResponseUIListener listener) {
        PassportRequest req = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_SSO_CHECKAPP, 11, 0, listener);
        long currentTime = System.currentTimeMillis();
        String sign = "";
        try {
            Logger.d(TAG, "[obtainToken] packageName="+context.getPackageName()+",packageSign="+getSignatureMd5());
            // For example, client "10", package "a.b", digest "ff" and time 1000 give
            // "10|a.b|ff|1000". That string is encrypted with the client secret and sent as "sign"
            // alongside "ct"=1000.
            String packageInfo = clientId + "|" + context.getPackageName() + "|" + getSignatureMd5() + "|" + currentTime;
            sign = EnOrDecryped.encryptSSO(packageInfo, clientSecret);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onFail(0, "加密失败");
            return;
        }
        req.addParam("client_id", clientId);
        req.addParam("ct", currentTime + "");
        req.addParam("sign", sign);
        req.execute();
    }
}
