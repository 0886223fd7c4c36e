/*
 * Registers passport accounts by phone, requests SMS verification codes and checks the format of
 * form input. regist and sendSmsCode dispatch on AccountType; on a successful phone registration,
 * the user info and sgid are saved to preferences before the caller is told. registOnUI instead
 * stores the listener and starts RegistActivity; results come back through dealRegisterResult,
 * which uses that stored listener, or through the static onActivityResultData. The format checks
 * return -1 for a valid value and one of the ERROR_ constants otherwise, and getErrorMsg turns
 * those constants into text.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.RegistActivity;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册管理器
 * 
 *
 */
public class RegistManager
{
	/**
	 * Format check codes: 2x values concern the account, 3x the password and 40 the verification
	 * code, while -1 from a check means the value is valid.
	 */
	public static final int ERROR_ACC_NULL = 20;
	public static final int ERROR_ACC_LENGTH = 21;
	public static final int ERROR_ACC_START = 22;
	public static final int ERROR_ACC_CONTENT = 23;
	public static final int ERROR_PSW_NULL = 30;
	public static final int ERROR_PSW_LENGTH = 31;
	public static final int ERROR_VERIFYCODE_NULL = 40;
	
	/**
	 * 注册类型
	 * 
	 *
	 */
	public enum AccountType
	{
		/**手机注册**/
		PHONE,
		/**邮箱注册**/
		EMAIL
	}
	/**
	 * 所要检测的字段类型
	 * 
	 *
	 */
	public enum FormatCheckType
	{
		/**邮箱**/
		EMAIL,
		/**手机号码**/
		PHONE,
		/**验证码**/
		VERIFYCODE,
		/**密码**/
		PASSWORD;
	}

	/**注册请求**/
	public static final int REQUEST_CODE = 5000;

	/**
	 * Lazily created by getInstance; destroy resets it so the next getInstance builds a new one.
	 */
	private static RegistManager instance;
	/**客户端ID**/
	private String clientId;
	/**客户端密钥**/
	private String clientSecret;
	private Context context;
	/**注册方式为非我们提供的方式时,注册成功后使用uiListener返回数据**/
	private IResponseUIListener uiListener;
	
	/**
	 * Private, so it is reached through getInstance; only the application context is kept, so an
	 * Activity passed in is not held.
	 */
	private RegistManager(Context context, String clientId, String clientSecret)
	{
		this.context = context.getApplicationContext();
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		Logger.i("RegistManager", String.format("[RegistManager] mContext=%s, mClientId=%s, mClientSecret=%s,", this.context, this.clientId, "***"));
	}
	/**
	 * 手机注册
	 * @param account 手机号
	 * @param password 密码
	 * @param varifyCode 验证码
	 * @param listener
	 */
	private void registFromPhone(String account, String password, String varifyCode, final IResponseUIListener listener)
	{
		// Saves user info with true as the second argument, and tolerates a null caller listener
		// on every path.
		IResponseUIListener uiListener = new IResponseUIListener()
		{

			@Override
			public void onSuccess(JSONObject data)
			{
				try
				{
					Logger.i("RegistManager", "[registFromPhone.onSuccess] [register sg passport]");
					UserInfoManager.getInstance(context).saveUserInfo(data,true);
					
					if(data.has("sgid")) PreferenceUtil.setSgid(context, data.getString("sgid"));
					PreferenceUtil.setUserinfo(context, data.toString());
					
					if(listener != null){
						listener.onSuccess(data);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					if(listener != null){
						Logger.i("RegistManager", "[registFromPhone.onFail] [register sg passport] exception=" + e.getMessage());
						listener.onFail(-8, "json data error");
					}
				}
			}

			@Override
			public void onFail(int errorCode, String message)
			{
				Logger.i("RegistManager", "[registFromPhone.onFail] [register sg passport] errCode=" + errorCode + ",errMsg=" + message);
				if(listener != null){
					listener.onFail(errorCode, message);
				}
			}
		};
	
	
		// Sends the client id, the phone number as username, the password, the SMS code as captcha
		// and a fixed v of "0".
		PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_WAP_REGIST, 11,
				0, uiListener);
	
		request.addParam("client_id", clientId);
		request.addParam("username", account);
		request.addParam("password", password);
		request.addParam("captcha", varifyCode);
		request.addParam("v", "0");
	
		request.execute();
	}

	/**
	 * 邮箱注册，暂未实现
	 * @param account
	 * @param password
	 * @param varifyCode
	 * @param listener
	 */
	private void registFromEmail(String account, String password, String varifyCode, final IResponseUIListener listener)
	{
		
	}

	/**
	 * 邮箱获取验证码服务，暂未实现
	 * @param email 邮箱帐号
	 * @param capa 图片验证码
	 * @param token 图片验证码偏移量
	 * @param listener 返回监听器
	 */
	private void requestEmailCode(String email, String capa, String token, IResponseUIListener listener)
	{
	  
	}

	/**
	 * 手机获取验证码服务
	 * @param phone 手机号码
	 * @param capa 图片验证码
	 * @param token 图片验证码偏移量
	 * @param listener 返回监听器
	 */
	private void requestSmsCode(String phone, String capa, String token, IResponseUIListener listener)
	{
		// captcha and token are optional and added only when non-empty; the caller's listener
		// receives the response directly.
		PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_GETVERIFYCODE, 11,
				0, listener);
		request.addParam("client_id", clientId);
		request.addParam("mobile", phone);
		if (!TextUtils.isEmpty(capa))
		{
			request.addParam("captcha", capa);
		}
		if (!TextUtils.isEmpty(token))
		{
			request.addParam("token", token);
		}

		request.execute();
	}

	/**
	 * 验证码格式检查
	 * @param vericode 验证码
	 * @return 格式检查状态值
	 */
	private int checkVerifyCodeFormat(String vericode)
	{
		// Null and an empty string fail.
		if (TextUtils.isEmpty(vericode))
			return ERROR_VERIFYCODE_NULL;
		
		// Any non-empty string is accepted.
		return -1;
	}

	/**
	 * 邮箱格式检查
	 * @param email 邮箱
	 * @return 格式检查状态值
	 */
	private int checkEmailFormat(String email)
	{
		return -1;
	}

	/**
	 * 密码格式检查
	 * @param password 密码
	 * @return 格式检查状态值
	 */
	private int checkPasswordFormat(String password)
	{
		// Length is counted in chars: "abc123" (6) passes, and a 17-char password gives
		// ERROR_PSW_LENGTH. An empty string is not null, so it fails on length.
		if (password == null)
			return ERROR_PSW_NULL;
		else if (password.length() < 6 || password.length() > 16)
			return ERROR_PSW_LENGTH;
		else 
			return -1;
	}

	/**
	 * 手机号码格式检查
	 * @param pho 手机号码
	 * @return 格式检查状态值
	 */
	private int checkPhoneFormat(String pho)
	{
		// Exactly 11 chars, each from '0' to '9'. For example, "12345678901" passes, while
		// "1234567890a" passes the length test but stops at the letter with ERROR_ACC_CONTENT.
		if (pho == null)
			return ERROR_ACC_NULL;
		if(pho.length() != 11)
			return ERROR_ACC_LENGTH;
		for(int i = 0; i < pho.length(); ++i){
			char ch = pho.charAt(i);
			if(ch < '0' || ch > '9')
				return ERROR_ACC_CONTENT;
		}
		return -1;
	}
	
	/**
	 * 得到单例对象
	 * @param context 应用程序上下文
	 * @param clientId 客户端ID
	 * @param clientSecret 密钥
	 * @return 注册管理器
	 */
	public static synchronized RegistManager getInstance(Context context, String clientId, String clientSecret)
	{
		// The first call wins; later arguments are ignored until destroy resets the instance.
		if (instance == null)
		{
			instance = new RegistManager(context, clientId, clientSecret);
		}
		return instance;
	}
	
	/**
	 * 注册结果处理
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 返回数据
	 * @param listener 注册监听器
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener)
	{
		Logger.d("RegistManager", "[onActivityResultData] [return register result by onActivityResultData listener]");
		// A null listener makes the call a no-op.
		if (listener == null)
			return;

		int errorCode;
		String message;
		// RESULT_OK with JSON text under the "result" extra gives onSuccess. Missing data or an
		// empty extra gives ERR_CODE_RESULT_FORMAT, unparsable JSON gives -8, and any other result
		// code is reported as a user cancel.
		if (resultCode == Activity.RESULT_OK)
		{
			if(data == null){
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "result is null");
				return;
			}
			
			String jsonObject = data.getStringExtra("result");
			if (!TextUtils.isEmpty(jsonObject))
			{
				try
				{
					Logger.i("RegistManager", "[onActivityResultData] [register sg passport]");
					listener.onSuccess(new JSONObject(jsonObject));
					return;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					errorCode = -8;
					message = "json data error";
				}
			}
			else
			{
				errorCode = PassportConstant.ERR_CODE_RESULT_FORMAT;
				message = "result is null";
			}
		}
		else
		{
			errorCode = PassportConstant.ERR_CODE_LOGIN_CANCEL;
			message = "user cancel";
		}
		listener.onFail(errorCode, message);
	}
	
	/**
	 * 注册结果处理
	 * @param data 返回数据
	 */
	public void dealRegisterResult(JSONObject data){
		// Uses the listener stored by registOnUI; null data is reported as -8.
		if(uiListener == null){
			Logger.e("RegistManager", "[dealRegisterResult] [fail, listener is null]");
			return;
		}
		Logger.d("RegistManager", "[dealRegisterResult] [return register result by dealRegisterResult listener]");
		if(data != null){
			uiListener.onSuccess(data);
		}
		else{
			uiListener.onFail(-8, "json data error");
		}
	}
	
	/**
	 * 所有单例对象的释放
	 * 注意，该操作必须在所有涉及此类的方法之后调用
	 */
	public void destroy(){
		// Clears the context and the singleton; uiListener stays set on this object.
		Logger.i("RegistManager", "[destroy] [call] mContext=" + context + ", mListener=" + uiListener);
		context = null;
		instance = null;
	}
	
	/**
	 * 格式检查
	 * @param checkType 检查类型 
	 * @param content 检查对象
	 * @return 格式检查状态值
	 */
	public int formatCheck(FormatCheckType checkType, String content){
		// -1 is the result for valid content.
		int checkVal = -1;
		switch (checkType) {
			case PASSWORD:
				checkVal = checkPasswordFormat(content);
				break;
			case PHONE:
				checkVal = checkPhoneFormat(content);
				break;
			case EMAIL:
				checkVal = checkEmailFormat(content);
				break;
			case VERIFYCODE:
				checkVal = checkVerifyCodeFormat(content);
			default:
				break;
		}
		return checkVal;
	}
	
	/**
	 * 根据状态值返回对应的错抱错误信息
	 * @param errorVal 状态值
	 * @return 错误信息
	 */
	public String getErrorMsg(int errorVal){
		// Returns an empty string for -1 and any unknown value; ERROR_ACC_CONTENT and
		// ERROR_ACC_LENGTH share one message.
		String msg = "";
		switch (errorVal) {
		case ERROR_ACC_NULL:
			msg = "帐号为空";
			break;
		case ERROR_ACC_CONTENT:
		case ERROR_ACC_LENGTH:
			msg = "帐号不满足11位手机号码";
			break;
		case ERROR_ACC_START:
			msg = "个性帐号首字符不为小写字母";
			break;
		case ERROR_PSW_LENGTH:
			msg = "密码位数不满足6--16";
			break;
		case ERROR_PSW_NULL:
			msg = "密码为空";
			break;
		case ERROR_VERIFYCODE_NULL:
			msg = "验证码为空";
		default:
			break;
		}
		return msg;
	}
	
	/**
	 * 注册
	 * @param type 注册类型 @see AccountType
	 * @param account 帐号
	 * @param password 密码
	 * @param VerifyCode 验证码
	 * @param listener 注册监听器
	 */
	public void regist(AccountType type, String account, String password, String VerifyCode, IResponseUIListener listener)
	{
		Logger.i("RegistManager", "##regist## [regist] [call] account=" + account);
		// formatCheck is not run here, so the values go to the server as given.
		switch (type)
		{
		case PHONE:
			registFromPhone(account, password, VerifyCode, listener);
			break;
		case EMAIL:
			registFromEmail(account, password, VerifyCode, listener);
			break;
		}
	}
	
	/**
	 * 检测监听器是否被注册
	 * @return boolean
	 */
	public boolean isSetUiListener(){
		return uiListener != null;
	}
	
	/**
	 * 启动应用内ui注册
	 * @param type 注册类型
	 * @param activity 调用本接口的Activity
	 * @param listener 注册监听器
	 */
	public void registOnUI(AccountType type, Activity activity, IResponseUIListener listener)
	{
		// A null activity is ignored. Otherwise the listener replaces any earlier one for
		// dealRegisterResult, and RegistActivity is started with REQUEST_CODE so its result can be
		// matched in onActivityResultData.
		if(activity == null) return;
		Logger.i("RegistManager", "##regist## [registOnUI] [call] activity=" + activity.getLocalClassName());
		//默认目前只有手机注册这一种方式
		uiListener = listener;
		RegistActivity.start(activity, clientId, clientSecret, REQUEST_CODE);
	}
	
	/**
	 * 发送验证码
	 * @param type 注册类型 @see AccountType
	 * @param account 帐号
	 * @param capa 图片验证码
	 * @param token 图片验证码偏移量
	 * @param listener 注册监听器
	 */
	public void sendSmsCode(AccountType type, String account, String capa, String token, IResponseUIListener listener)
	{
		Logger.i("RegistManager", "[sendSmsCode] [call] account=" + account + ",checkCode=" + capa + ",token=" + token);
		// Phone requests the code by SMS through requestSmsCode; the email branch calls
		// requestEmailCode.
		switch (type)
		{
		case PHONE:
			requestSmsCode(account, capa, token, listener);
			break;
		case EMAIL:
			requestEmailCode(account, capa, token, listener);
			break;
		}
	}
	
}
