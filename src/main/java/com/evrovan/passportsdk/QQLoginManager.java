/*
 * Signs a user in through the Tencent QQ SDK and then exchanges the QQ credentials for a passport
 * session. login stores the caller's listener and builds a QQ IUiListener into the static
 * mQQListener, then starts QQAssistActivity. When the SDK reports completion, that listener takes
 * openid, access_token and expires_in from the response and hands them to the Tencent object. It
 * then sends a signed request to the QQ auth URL; on success, sgid, the user-info JSON and login
 * type "1" are saved in preferences. The instance, the Tencent handle and both listeners are
 * static, so destroy clears them all; saveInstanceState and the Bundle overload of getInstance
 * carry the three credentials across recreation.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link ILoginManager} class to handle qq login.
 * <p>The implementation use {@code mobile app sdk} to obtain login user info, and then call {@link PassportInternalConstant#PASSPORT_URL_AUTH_QQ} to login passport.
 */
public class QQLoginManager extends LoginManagerImpl implements IOtherSettingManager
{
	private Context context;
	private String instanceId;
	private String mobileAppId;
	/**
	 * Copies of the client id and secret given to the superclass; they fill client_id and feed
	 * CommonUtil.getParamsMD5 when passport requests are signed.
	 */
	private String clientId3, clientSecret3;
	/**
	 * Set by login from isSupportSSOLogin; when true, getUserInfo requires a valid Tencent session
	 * before it reads cached user info.
	 */
	private boolean ssoSupported;			//true下默认登录达到单点登录
	/**
	 * Created lazily by getInstance and reset to null by destroy.
	 */
	private static QQLoginManager instance;
	public static final int REQUEST_CODE = 60000;
	/**
	 * Replaced each time a manager is constructed and released in destroy; several methods check
	 * it for null because destroy may already have run.
	 */
	public static Tencent mTencent;
	/** 其余方式登录使用这个uiListener:使用getQQListener方法生成 */
	public static IUiListener mQQListener;
	/**
	 * Written by login and cleared by destroy.
	 */
	public static IResponseUIListener mListener;

	/**
	 * Keeps the application context rather than the one passed in, and reads the device instance
	 * id once for later requests. It then creates the Tencent handle, overwriting the static
	 * mTencent.
	 */
	protected QQLoginManager(Context context, String mobileAppId, String clientId, String clientSecret)
	{
		super(clientId, clientSecret, context);
		clientId3 = clientId;
		clientSecret3 = clientSecret;
		this.context = context.getApplicationContext();
		instanceId = MobileUtil.getInstanceId(this.context);
		this.mobileAppId = mobileAppId;
		Logger.i("QQLoginManager", String.format("[QQLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mobileAppId=%s, mInstanceId=%s", this.context, clientId3, "***",
				mobileAppId, instanceId));

		ConfigUtils.checkArgs("[QQLoginManager] mobileAppId", mobileAppId);
		mTencent = Tencent.createInstance(mobileAppId, this.context);
	}

	/**
	 * Exchanges QQ credentials for a passport login. The wrapper listener saves the returned user
	 * info before it forwards success; a JSONException while reading sgid is reported as -8. Only
	 * the six parameters put before code are hashed with the client secret; third_appid and the
	 * extra QQ fields are added afterwards and are not covered by code.
	 */
	private void loginSogouPassport(String openId, String accessToken, String expiressIn, boolean isThirdPart, JSONObject otherInfo, final IResponseUIListener listener)
	{
		Logger.i("QQLoginManager", "[loginSogouPassport] openId=" + openId);

		final IResponseUIListener uiListener = new IResponseUIListener()
		{
			@Override
			public void onSuccess(JSONObject data)
			{
				try
				{
					Logger.i("QQLoginManager", "[loginSogouPassport.onSuccess] [login sg passport]");
					UserInfoManager.getInstance(context).saveUserInfo(data, false);

					if (data.has("sgid"))
						PreferenceUtil.setSgid(context, data.getString("sgid"));

					String userInfoJson = data.toString();
					PreferenceUtil.setUserinfo(context, userInfoJson);
					// Login type "1" marks a QQ login: login checks it to log out of QQ before a
					// new attempt, and logout removes it.
					PreferenceUtil.setLoginType(context, "1");

					listener.onSuccess(data);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					SogouPlus.onException(e);
					listener.onFail(-8, e.toString());
				}
			}

			@Override
			public void onFail(int errorCode, String message)
			{
				Logger.i("QQLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errorCode + ",errMsg=" + message);
				listener.onFail(errorCode, message);
			}
		};

		PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_QQ, 11, 0,
				uiListener);
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String instanceId = this.instanceId;
		params.put("access_token", accessToken);
		params.put("client_id", clientId3);
		params.put("expires_in", expiressIn);
		params.put("instance_id", instanceId);
		params.put("isthird", isThirdPart ? "1" : "0");
		params.put("openid", openId);
		String code = CommonUtil.getParamsMD5(params, clientSecret3);
		params.put("code", code);
		params.put("third_appid", mobileAppId);

		// Every field left in the QQ response after openid, access_token and expires_in are
		// removed is sent as an extra parameter; a value that cannot be read as a string is put as
		// null.
		for (Iterator<String> keys = otherInfo.keys(); keys != null && keys.hasNext();)
		{
			String key = keys.next();
			String value = null;
			try
			{
				value = otherInfo.getString(key);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				SogouPlus.onException(e);
			}
			params.put(key, value);
		}

		request.setParams(params);
		request.execute();
	}

	/**
	 * Reports the outcome to QQAssistActivity.setAssistResult, passing ERR_CODE_OK and the JSON
	 * text on success, or the error code and message on failure.
	 */
	public static IResponseUIListener getDefaultListener()
	{
		return new IResponseUIListener()
		{
			@Override
			public void onFail(int errorCode, String message)
			{
				QQAssistActivity.setAssistResult(errorCode, message);
			}

			@Override
			public void onSuccess(JSONObject data)
			{
				QQAssistActivity.setAssistResult(PassportConstant.ERR_CODE_OK, data.toString());
			}
		};
	}

	/**
	 * Rebuilds the manager from a Bundle written by saveInstanceState; it returns null if any of
	 * the three values is missing or empty, even when an instance already exists.
	 */
	public static ILoginManager getInstance(Context context, Bundle bundle)
	{
		String mobileAppId = bundle.getString("mobileAppId");
		String clientId = bundle.getString("clientId");
		String clientSecret = bundle.getString("clientSecret");
		if (TextUtils.isEmpty(mobileAppId) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret))
			return null;
		return getInstance(context, mobileAppId, clientId, clientSecret);
	}

	/**
	 * Only the first call creates the manager; later calls return it and ignore their arguments,
	 * even different credentials, until destroy resets it.
	 */
	public static synchronized ILoginManager getInstance(Context context, String mobileAppId, String clientId, String clientSecret)
	{
		if (instance == null)
		{
			instance = new QQLoginManager(context, mobileAppId, clientId, clientSecret);
		}
		return instance;
	}

	public static LoginManagerFactory.ProviderType getProviderType()
	{
		return LoginManagerFactory.ProviderType.QQ;
	}

	/**
	 * Returns without calling the listener when extractResultData gives null. With ERR_CODE_OK,
	 * text that does not parse as JSON becomes ERR_CODE_QQ_INFO_NULL; any other code is passed
	 * through with the text as the message.
	 */
	public static void onActivityResultData(int type, int responseCode, Intent data, IResponseUIListener listener)
	{
		String result = QQAssistActivity.extractResultData(responseCode, data);
		if (result != null)
		{
			if (responseCode == PassportConstant.ERR_CODE_OK)
			{
				JSONObject json;
				try
				{
					json = new JSONObject(result);
				}
				catch (Exception e)
				{
					listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
					return;
				}
				listener.onSuccess(json);
			}
			else
			{
				listener.onFail(responseCode, result);
			}
		}
	}

	/**
	 * Uses the same keys the Bundle overload of getInstance reads; does nothing before an instance
	 * exists.
	 */
	public static void saveInstanceState(Bundle bundle)
	{
		if (instance == null)
			return;

		bundle.putString("mobileAppId", instance.mobileAppId);
		bundle.putString("clientId", instance.clientId3);
		bundle.putString("clientSecret", instance.clientSecret3);
	}

	/**
	 * 静态
	 * @return IUiListener
	 */
	public static IUiListener staticGetQQListener()
	{
		// Prefers the listener built by login; otherwise it falls back to the default listener of
		// the live instance, or null after destroy.
		if (mQQListener != null)
			return mQQListener;
		else
			return instance != null ? instance.getDefaultQQListener() : null;
	}

	/**
	 * After this call, getInstance builds a new manager and staticGetQQListener returns null until
	 * login runs again.
	 */
	@Override
	public void destroy()
	{
		Logger.i("QQLoginManager", "[destroy] [call] mContext=" + context + ", mTencent=" + mTencent + ", mInstance=" + instance);
		context = null;
		if (mTencent != null)
		{
			mTencent.releaseResource();
			mTencent = null;
		}
		instance = null;
		mQQListener = null;
		mListener = null;
	}

	/**
	 * Not third party, keeps the assist activity open, and reports through getDefaultListener.
	 */
	public IUiListener getDefaultQQListener()
	{
		return getQQListener(false, true, getDefaultListener());
	}

	/**
	 * Adapts Tencent SDK callbacks to an IResponseUIListener. When isKeepAssistActivity is false,
	 * every callback closes QQAssistActivity first; isThirdPart is sent as isthird "1" or "0".
	 */
	public IUiListener getQQListener(final boolean isThirdPart, final boolean isKeepAssistActivity, final IResponseUIListener listener)
	{
		return new IUiListener()
		{
			@Override
			public void onComplete(Object response)
			{
				if (!isKeepAssistActivity)
					QQAssistActivity.finishAssist();
				if (listener == null)
				{
					Logger.i("QQLoginManager", "[getQQListener.onComplete] listener is null");
					return;
				}
				// A JSONException while reading fields maps to -8; anything else, such as a
				// response that is not a JSONObject, maps to -11.
				try
				{
					if (response != null)
					{
						JSONObject result = (JSONObject) response;
						Logger.i("QQLoginManager", "[getQQListener.onComplete]");
						// A copy of the response, kept so the three credential fields can be
						// removed and the rest sent as extra parameters.
						JSONObject otherInfo = new JSONObject(result.toString());
						String openid = null;
						if (result.has("openid"))
						{
							openid = result.getString("openid");
							PreferenceUtil.setThirdPartOpenId(context, openid);
							otherInfo.remove("openid");
						}

						String accessToken = null;
						if (result.has("access_token"))
						{
							accessToken = result.getString("access_token");
							otherInfo.remove("access_token");
						}

						String expiresIn = null;
						if (result.has("expires_in"))
						{
							expiresIn = result.getString("expires_in");
							otherInfo.remove("expires_in");
						}

						// The Tencent session is updated only when all three values are non-empty,
						// but the passport login runs either way, possibly with null values.
						if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(accessToken) && mTencent != null)
						{
							mTencent.setAccessToken(accessToken, expiresIn);
							mTencent.setOpenId(openid);
						}
						loginSogouPassport(openid, accessToken, expiresIn, isThirdPart, otherInfo, listener);
					}
					else
					{
						Logger.i("QQLoginManager", "[getQQListener.onComplete] [qq info is null]");
						listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					SogouPlus.onException(e);
					listener.onFail(-8, e.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					SogouPlus.onException(e);
					listener.onFail(-11, e.toString());
				}
			}

			@Override
			public void onError(UiError error)
			{
				if (!isKeepAssistActivity)
					QQAssistActivity.finishAssist();
				Logger.e("QQLoginManager", "[getQQListener.onError] errorCode=" + error.errorCode + ", errMsg=" + error.errorMessage);
				if (listener != null)
					listener.onFail(error.errorCode, error.errorMessage);
			}

			@Override
			public void onCancel()
			{
				if (!isKeepAssistActivity)
					QQAssistActivity.finishAssist();
				Logger.i("QQLoginManager", "[getQQListener.onCancel] [login cancel]");
				if (listener != null)
					listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
			}
		};
	}

	@Override
	public String getThirdPartOpenId()
	{
		// Reads the openid saved by the last successful QQ callback from preferences, not from the
		// SDK.
		String openId = PreferenceUtil.getThirdPartOpenId(context);
		Logger.i("QQLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
		return openId;
	}

	@Override
	public void getUserInfo(IResponseUIListener listener)
	{
		// A missing or invalid Tencent session blocks the lookup only when login found SSO
		// support. Otherwise the cached user-info JSON is returned, and empty or unparsable data
		// is reported with separate error codes.
		if (ssoSupported && (mTencent == null || !mTencent.isSessionValid()))
		{
			Logger.i("QQLoginManager", "[getUserInfo] [call] [user not login]");
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NOT_LOGIN, "请先登录");
		}
		else
		{
			String userInfo = PreferenceUtil.getUserinfo(context);
			Logger.i("QQLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
			if (userInfo != null && !TextUtils.isEmpty(userInfo))
			{
				try
				{
					listener.onSuccess(new JSONObject(userInfo));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
				}
			}
			else
			{
				listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
			}

		}
	}

	@Override
	public boolean isInstalled(Activity activity)
	{
		boolean isInstalled = false;
		if (mTencent != null)
		{
			// Same SDK query as isSupportSSOLogin; it gives false once destroy has cleared
			// mTencent.
			isInstalled = mTencent.isSupportSSOLogin(activity);
		}
		Logger.i("QQLoginManager", "[isInstalled] [call] isInstalled=" + isInstalled);
		return isInstalled;
	}

	@Override
	public boolean isSupportSSOLogin(Activity activity)
	{
		boolean isSupport = false;
		if (mTencent != null)
		{
			isSupport = mTencent.isSupportSSOLogin(activity);
		}
		Logger.i("QQLoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSupport);
		return isSupport;
	}

	@Override
	public void login(Activity activity, String scope, IResponseUIListener listener, boolean isThirdPart)
	{
		Logger.i("QQLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName() + ",name=" + scope + ",getThirdUser=" + isThirdPart);
		// 之前通过QQ登录过, 则先登出QQ
		if ("1".equals(PreferenceUtil.getLoginType(context)))
		{
			mTencent.logout(activity);
		}
		// The listeners are stored before QQAssistActivity starts, so staticGetQQListener already
		// returns the listener for this attempt.
		mListener = listener;
		// Recorded here because getUserInfo later uses it to decide whether a Tencent session is
		// required.
		ssoSupported = isSupportSSOLogin(activity);
		mQQListener = getQQListener(isThirdPart, false, listener);
		QQAssistActivity.start(activity);
	}

	@Override
	public void logout()
	{
		// Needs the context, so it does nothing after destroy.
		if (context == null)
		{
			Logger.i("QQLoginManager", "##logout## [logout] [call] [fail, because context is null]");
			return;
		}
		// Read before the local data is cleared, because the logout request carries it.
		String sgid = PreferenceUtil.getSgid(context);
		Logger.i("QQLoginManager", "##logout## [logout] [call] clientId=" + clientId3);
		// No listener is given, so the server's answer is ignored and the local data below is
		// removed without waiting for it.
		PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String instanceId = this.instanceId;
		params.put("client_id", clientId3);
		params.put("instance_id", instanceId);
		params.put("sgid", sgid);
		// The hash covers the three parameters put before it, together with the client secret.
		String code = CommonUtil.getParamsMD5(params, clientSecret3);
		params.put("code", code);
		request.setParams(params);
		UserInfoManager.getInstance(context).clearUserInfo();
		PreferenceUtil.removeThirdPartOpenId(context);
		PreferenceUtil.removeUserinfo(context);
		PreferenceUtil.removeSgid(context);
		request.execute();
		mTencent.logout(context);
		PreferenceUtil.removeLoginType(context);
	}
}
