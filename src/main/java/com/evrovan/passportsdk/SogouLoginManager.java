/*
 * Drives the SDK's own login screen and routes its outcomes to one caller listener. login records
 * that listener and opens either a caller-named Activity or LoginActivity. That screen then calls
 * toLogin, toRegist, toThirdLogin or toFindPassword, and each delegates to another manager with
 * one of the internal listeners built once in initListeners. Each internal listener's success
 * path, including the one reached after a check-code dialog, calls doListenerOnSucc, unless the
 * sogouLoginListener result is null. doListenerOnSucc records which provider succeeded and
 * forwards the result to the caller's listener; the flow then finishes LoginActivity. logout uses
 * that recorded provider to choose which manager's logout to run, so the order matters: login
 * success must come before logout.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.evrovan.passportsdk.RegistManager.AccountType;
import com.evrovan.passportsdk.activity.LoginActivity;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用搜狗快速登陆，或使用三方登陆管理相关功能
 *
 */
public class SogouLoginManager extends LoginManagerImpl{
    /**
     * TAG is used only in this class's log lines.
     */
    private static final String TAG = "SogouLoginManager";
    private static SogouLoginManager instance;
    private Context context;
    private String clientId10;
    private String clientSecret10;
    
    /**
     * The caller's listener from login; every delegated flow ends up here through doListenerOnSucc
     * or doListenerOnFail.
     */
    private IResponseUIListener loginListener;
    
    /**
     * Internal listeners, one per delegated flow, created once per instance in the constructor.
     */
    private IResponseUIListener qqListener;
    private IResponseUIListener weiboListener;
    private IResponseUIListener wechatListener;
    private IResponseUIListener registListener;
    private IResponseUIListener sogouLoginListener;
    
    /**
     * Defaults to SOGOU, so a logout before any recorded success goes to the passport manager.
     */
    private ProviderType providerType = ProviderType.SOGOU;
    
    private SogouLoginManager(Context context, String clientId, String clientSecret){
        super(clientId, clientSecret, context);
        this.context = context.getApplicationContext();
        this.clientId10 = clientId;
        this.clientSecret10 = clientSecret;

        Logger.i(TAG, String.format("[SogouLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s",
                this.context, this.clientId10, "***"));
        initListeners(); 
    }
    
    /**
     * Later arguments are ignored while an instance exists.
     */
    public synchronized static SogouLoginManager getInstance(Context context, String clientId, String clientSecret){
        if(instance==null){
            instance = new SogouLoginManager(context, clientId, clientSecret);
        }
        return instance;
    }
    
    private void initListeners(){
        qqListener = new IResponseUIListener(){

            // Third-party failures stop here, so the caller's listener hears only successes from
            // this flow.
            @Override
            public void onFail(int errCode, String errMsg) {
                
            }

            @Override
            public void onSuccess(JSONObject result) {
                //所有的三方登陆成功后，都认为是搜狗登陆成功，并返回
                doListenerOnSucc(ProviderType.QQ, result);
                LoginActivity.finishInstance();
            }};
            
        weiboListener = new IResponseUIListener(){

            @Override
            public void onFail(int errCode, String errMsg) {
                
            }

            @Override
            public void onSuccess(JSONObject result) {
                //所有的三方登陆成功后，都认为是搜狗登陆成功，并返回
                doListenerOnSucc(ProviderType.WEIBO, result);
                LoginActivity.finishInstance();
            }};
            
        wechatListener = new IResponseUIListener(){

            @Override
            public void onFail(int errCode, String errMsg) {
                
            }

            @Override
            public void onSuccess(JSONObject result) {
                //所有的三方登陆成功后，都认为是搜狗登陆成功，并返回
                doListenerOnSucc(ProviderType.WECHAT, result);
                LoginActivity.finishInstance();
            }};
            
        registListener = new IResponseUIListener(){

            // Registration failures are likewise not forwarded to the caller.
            @Override
            public void onFail(int errCode, String errMsg) {
                
            }

            @Override
            public void onSuccess(final JSONObject result) {
                //注册成功后，利用注册返回结果，直接登陆
                doListenerOnSucc(ProviderType.SOGOU, result);
                LoginActivity.finishInstance();
            }};
            
        sogouLoginListener = new IResponseUIListener(){
 
            @Override
            public void onFail(int errCode, String errMsg) {
                // getInstance() may return null, so each use of it is guarded separately.
                if(LoginActivity.getInstance()!=null)
                LoginActivity.getInstance().hideLoading();
                // Error code 20257 opens the check-code dialog instead of showing a toast. The
                // dialog receives an MD5 of the current millisecond time as text.
                if(errCode == 20257){
                	String unCodeStr = System.currentTimeMillis()+"";
      				String timestr = CommonUtil.String2MD5(unCodeStr);

      				if(LoginActivity.getInstance()!=null)
    				LoginActivity.getInstance().showCheckCodeDialog(timestr, new IResponseUIListener(){

    					@Override
    					public void onFail(int code, String errMsg) {
    						// An empty failure message is replaced by the default so the toast is
    						// never blank.
    						if(TextUtils.isEmpty(errMsg))
    							errMsg = PassportConstant.ERROR_MSG_DEFAULT;
    						if(LoginActivity.getInstance()!=null)
    						LoginActivity.getInstance().showToastMessage(errMsg);
    					}

    					@Override
    					public void onSuccess(JSONObject result) {
    						// A null result from the check code leaves the screen open and
    						// notifies no one.
    						if(result==null)
    							return;
    						//验证码验证成功，直接登陆
    						doListenerOnSucc(ProviderType.SOGOU, result);
    						LoginActivity.finishInstance();
    					}});
                    return;
                }else{
                	if(TextUtils.isEmpty(errMsg))
						errMsg = PassportConstant.ERROR_MSG_DEFAULT;
					if(LoginActivity.getInstance()!=null)
					LoginActivity.getInstance().showToastMessage(errMsg);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
            	if(LoginActivity.getInstance()!=null)
                LoginActivity.getInstance().hideLoading();
                // A null login result hides the loading view but neither notifies the caller nor
                // closes the screen.
                if(result==null)
                    return;

				try {
					// The avatarurl entry is stripped from the result object itself before the
					// caller sees it.
					result.remove("avatarurl");
					//登陆成功
					doListenerOnSucc(ProviderType.SOGOU, result);
					LoginActivity.finishInstance();
				} catch (Exception e) {
					e.printStackTrace();
		            SogouPlus.onException(e);
                }

            }};
    }
    
    public void toThirdLogin(ProviderType providerType){
        Logger.d(TAG,"[toThirdLogin]");
        IResponseUIListener listener;
        // Only QQ, WEIBO and WECHAT have a listener; any other type returns without starting a
        // login.
        if(providerType==ProviderType.QQ)
            listener = qqListener;
        else if(providerType==ProviderType.WEIBO)
            listener = weiboListener;
        else if(providerType==ProviderType.WECHAT)
            listener = wechatListener;
        else
            return;
        // The provider manager comes from the factory using its shared userEntity, and it logs in
        // from the current LoginActivity with user info requested.
        ILoginManager loginManager = LoginManagerFactory.getInstance(context).createLoginManager(context, LoginManagerFactory.userEntity, providerType);
        loginManager.login(LoginActivity.getInstance(), null, listener, true);
    }
    
    public void toLogin(String username, String psw){
        Logger.d(TAG,"[toLogin]");
        PassportLoginManager loginMgr = PassportLoginManager.getInstance(context, clientId10, clientSecret10);
        // Username and password are passed on with two null arguments, and the outcome goes to
        // sogouLoginListener.
        loginMgr.login(username, psw, null, null, sogouLoginListener);
    }
    
    public void toRegist(){
        Logger.d(TAG,"[toRegist]");
        RegistManager mgr = RegistManager.getInstance(context, clientId10, clientSecret10);
        // Phone registration runs on the current LoginActivity; its success is treated as a
        // completed login.
        mgr.registOnUI(AccountType.PHONE, LoginActivity.getInstance(), registListener);
    }

    public void toFindPassword(Activity activity){
        Logger.d(TAG,"[toFindPassword]");
        FindPasswordManager mgr = FindPasswordManager.getInstance(clientId10, clientSecret10);
        // No listener is passed, so the outcome of password recovery is not reported back here.
        mgr.findPswOnUI(activity,null);
    }
    
    public void doListenerOnSucc(ProviderType type, JSONObject result){
        Logger.i(TAG, "[doListenerOnSucc] type="+type.toString());
        // Recorded before forwarding even when no caller listener is set, because logout relies on
        // it.
        this.providerType = type;
        if(loginListener!=null)
            loginListener.onSuccess(result);
    }
    
    public void doListenerOnFail(int errCode, String errMsg){
        Logger.i(TAG, "[doListenerOnFail] errCode="+errCode+", errMsg="+errMsg);
        if(loginListener!=null)
            loginListener.onFail(errCode, errMsg);
    }
    
    @Override
    public void destroy(){
        // Only the caller's listener is cleared; the internal listeners stay attached to the
        // discarded instance.
        Logger.i(TAG,"[destroy] [call] mContext="+context+", mInstance="+instance+", mListener="+loginListener);
        context = null;
        loginListener = null;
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
        if(TextUtils.isEmpty(userInfoStr)){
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
    public void login(Activity activity, String activityCls, IResponseUIListener listener, boolean needUserInfo){
        Logger.i(TAG, "[login] [call] activity="+activity.getLocalClassName());
        //未传监听器时不登录
        if(listener==null)
            return;
        // Stored before any screen opens, so callbacks from that screen reach this caller.
        loginListener = listener;
        
        //自定义Activity
        if(!TextUtils.isEmpty(activityCls)){
            try {
                // activityCls must be a fully qualified class name; if it cannot be loaded,
                // control falls through to the default screen.
                Class cls = Class.forName(activityCls);
                activity.startActivity(new Intent(activity, cls));
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        //未指定自定义Activity或加载失败时，使用本SDK默认的LoginActivity作为界面
        LoginActivity.start(activity);
    }

    @Override
    public void logout() {
        Logger.i(TAG, "[logout] [call] type="+providerType);
        ILoginManager loginManager = null;
        // providerType is never reset, so repeated logouts keep targeting the same provider.
        // WECHAT and any other unlisted type fall to default and log out nothing.
        switch (providerType) {
            case QQ:
                // The QQ and WEIBO managers are obtained with null for their other arguments, so
                // this depends on their singletons already existing or accepting nulls.
                loginManager = QQLoginManager.getInstance(context, null, clientId10, clientSecret10);
                break;
            case WEIBO:
                loginManager = WeiboLoginManager.getInstance(context, null, null, clientId10, clientSecret10);
                break;
            case SOGOU:
                PassportLoginManager passportManager = PassportLoginManager.getInstance(context, clientId10, clientSecret10);
                passportManager.logout();
                return;
            default:
                return;
        }
        loginManager.logout();
    }

}
