/*
 * Shows an account handed over by another app and lets the user log in as that account, or pick a
 * third-party provider or phone registration instead. onCreate takes the client id and secret from
 * LoginManagerFactory.userEntity, then initViews finds the widgets, initAnimations wires clicks
 * and builds the provider listeners, and initDynasticUser parses the "userJson" extra and adds a
 * view for that account. Tapping that view runs a two-step exchange: loginWithVoucher asks
 * SSOManager for a token, and requestNewSgid trades it for a new sgid, which is decrypted and
 * stored. Every outcome, including cancel, is reported through SSOManager's doListenerOnSucc or
 * doListenerOnFail before the activity finishes.
 */
package com.evrovan.passportsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.RegistManager;
import com.evrovan.passportsdk.SSOManager;
import com.evrovan.passportsdk.UserInfoManager;
import com.evrovan.passportsdk.entity.LoginUserInfo;
import com.evrovan.passportsdk.util.EnOrDecryped;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.Utils4UI;
import com.evrovan.passportsdk.view.PassportDynasticUserView;

import org.json.JSONObject;

public class SSOActivity extends BaseActivity implements View.OnClickListener {
	private TextView qqLoginView;
	private TextView sinaLoginView;
	private TextView sogouLoginView;
	private TextView wxLoginView;
	private TextView registView;
	private LinearLayout dynasticUserContainer;
	
	private IResponseUIListener sogouListener;
	private IResponseUIListener qqListener;
	private IResponseUIListener weiboListener;
	private IResponseUIListener wxListener;
	private IResponseUIListener registListener;
	/**
	 * Defaults that onCreate replaces when LoginManagerFactory.userEntity is set; clientSecret is
	 * the key loginWithVoucher uses to decrypt the first part of the voucher.
	 */
	private String clientId = "YOUR_CLIENT_ID";//默认值
	private String clientSecret = "";//默认值
	private SSOManager ssoManager;
	/**
	 * Set only in initDynasticUser, after its sgid was checked to be non-empty; that sgid is sent
	 * as the voucher id when the user taps the account view.
	 */
	private LoginUserInfo otherAppUser;
	
	/**
	 * Always hides the loading indicator. Only when finish is true is the failure forwarded to
	 * SSOManager and the activity closed; with false the screen stays open so the user can tap
	 * again or choose another login method.
	 */
	private void onLoginFailed(int errCode, String errMsg, boolean finish){
		hideLoading();
		if(finish){
			ssoManager.doListenerOnFail(errCode, errMsg);
			finish();
		}
	}

	/**
	 * NEW_TASK lets this start from a non-Activity context. ssoInfo is the user JSON that onCreate
	 * reads back under "userJson".
	 */
	public static void start(Context context, String ssoInfo) {
		Logger.d("SSOActivity", "[startActivity]");
		Intent intent = new Intent(context, SSOActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userJson", ssoInfo);
		context.startActivity(intent);
	}
	
	/**
	 * Second step of the account-view login. The server's "newsgid" is decrypted with
	 * newVoucherService as the key, and a copy of the reply is built with that value under "sgid"
	 * instead. The copy is saved to preferences and UserInfoManager only when the decrypted sgid
	 * is non-empty, but success is reported and the activity finishes in either case.
	 */
	private void requestNewSgid(final String newVoucherService, String newVoucherId, final String voucher){
		ssoManager.obtainNewSgid(newVoucherId, newVoucherService, voucher, new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject json) {
				String newSgid = json.optString("newsgid", "");
				try {
					String sgid = EnOrDecryped.decryptSSO(newSgid, newVoucherService);
					json.remove("newsgid");
					JSONObject userObj = new JSONObject(json.toString());
					userObj.put("sgid", sgid);
					if(!TextUtils.isEmpty(sgid)) {
						PreferenceUtil.setSgid(SSOActivity.this, sgid);
						PreferenceUtil.setUserinfo(SSOActivity.this, userObj.toString());
						UserInfoManager.getInstance(SSOActivity.this).saveUserInfo(userObj, false);
					}
					hideLoading();
					ssoManager.doListenerOnSucc(userObj);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					// A decryption or JSON error goes to this listener's own onFail, which keeps
					// the activity open instead of finishing.
					onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "");
				}
			}
			@Override
			public void onFail(int errCode, String errMsg) {
				onLoginFailed(errCode, errMsg, false);
			}
		});
	}
	
	/**
	 * Creates ssoManager before anything else, because the early-failure branch below calls
	 * onLoginFailed with finish true, and that path uses ssoManager.
	 */
	private void initDynasticUser(String defaultUserJson) {
		ssoManager = SSOManager.getInstance(SSOActivity.this, clientId,clientSecret);
		super.setTitleText(getResources().getString(ResourceUtil.getStringId(this, "passport_string_title_sso")));
		LoginUserInfo user = UserInfoManager.parseUserInfo(defaultUserJson);
		// With no parsed user or an empty sgid, the failure is reported and the activity closes
		// before any account view is added.
		if(user == null || TextUtils.isEmpty(user.getSgid())) {
			onLoginFailed(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "无用户信息", true);
			return;
		}
		Logger.d("SSOActivity", "[initComponents] [get userinfo from other app] userId=" + user.getUserId());
		this.otherAppUser = user;
		// The padding is an integer resource in dip. It is converted to pixels and used for both
		// side margins of the account view.
		int padding_left = getResources()
				.getInteger(
						ResourceUtil.getDiyId(this, "passport_dimen_sso_dynasticuser_padding_left", "integer"));
		FrameLayout.LayoutParams dynasticUserContainerLp = (FrameLayout.LayoutParams) dynasticUserContainer.getLayoutParams();
		dynasticUserContainerLp.gravity = Gravity.CENTER;
		PassportDynasticUserView view = new PassportDynasticUserView(this, user);
		// onClick recognises taps on the account image by this tag, since that view has no id of
		// its own to match.
		view.getFrontIv().setTag("SSOActivity");
		view.getFrontIv().setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Utils4UI.dip2px(this, padding_left);
		lp.rightMargin = Utils4UI.dip2px(this, padding_left);
		dynasticUserContainer.addView(view, lp);
	}
	
	/**
	 * Must run before initAnimations and initDynasticUser, which dereference these fields.
	 */
	private void initViews() {
		dynasticUserContainer = (LinearLayout) super.findViewById(ResourceUtil.getId(this,
				"passport_activity_sso_dynastic_user"));
		qqLoginView = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_login_ll1_qq"));
		sogouLoginView = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_login_ll1_sogou"));
		wxLoginView=(TextView)super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_login_ll1_wx"));
		sinaLoginView = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_login_ll2_sina"));
		registView = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_regist"));
	}
	
	/**
	 * First step of the account-view login. The token reply's "voucher" is split on '|' (escaped
	 * because split takes a regex). Part 0 is decrypted with clientSecret to get the service, and
	 * part 1 is passed on as the voucher; for example "a|b" gives service decrypt("a") and voucher
	 * "b". An empty voucher or one without '|' falls through to a result-format failure that keeps
	 * the screen open.
	 */
	private void loginWithVoucher(final String newVoucherId){
		ssoManager.obtainToken(new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject data) {
				String voucher = data.optString("voucher", "");
				if (!TextUtils.isEmpty(voucher)) {
					String[] arr = voucher.split("\\|");
					if(arr != null && arr.length >= 2) {
						try {
							String newVoucherService = EnOrDecryped.decryptSSO(arr[0], clientSecret);
							requestNewSgid(newVoucherService, newVoucherId, arr[1]);
							return;
						}catch(Exception e) {
							onLoginFailed(PassportConstant.ERR_CODE_RESULT_FORMAT, "", false);
							e.printStackTrace();
							return;
						}
					}
				}
				onLoginFailed(PassportConstant.ERR_CODE_RESULT_FORMAT, "", false);
			}
			
			@Override
			public void onFail(int errCode, String errMsg) {
				// A failed token request closes the activity, unlike the format errors above.
				onLoginFailed(errCode, errMsg, true);
			}
		});
	}
	
	/**
	 * Wires every button to onClick and builds one listener per login route. Each success forwards
	 * the data to SSOManager and finishes; failures do nothing, leaving the user on this screen.
	 */
	private void initAnimations() {
		sogouLoginView.setOnClickListener(this);
		qqLoginView.setOnClickListener(this);
		wxLoginView.setOnClickListener(this);
		sinaLoginView.setOnClickListener(this);
		registView.setOnClickListener(this);
		// The title's back button also uses onClick, which matches it by the id
		// passport_activity_base_title_left_iv.
		super.setTitleLeftButton(ResourceUtil.getDrawableId(this, "passport_btn_back"), this);
		sogouListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject data) {
				SSOManager.getInstance(SSOActivity.this, clientId,clientSecret).doListenerOnSucc(data);
				finish();
			}
			@Override
			public void onFail(int errCode, String errMsg) {
			}
		};
		qqListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject data) {
				SSOManager.getInstance(SSOActivity.this, clientId,clientSecret).doListenerOnSucc(data);
				finish();
			}
			@Override
			public void onFail(int errCode, String errMsg) {
			}
		};
		weiboListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject data) {
				SSOManager.getInstance(SSOActivity.this, clientId,clientSecret).doListenerOnSucc(data);
				finish();
			}
			@Override
			public void onFail(int errCode, String errMsg) {
			}
		};
		wxListener=new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject data) {
				SSOManager.getInstance(SSOActivity.this, clientId,clientSecret).doListenerOnSucc(data);
				finish();
			}
			@Override
			public void onFail(int errCode, String errMsg) {
			}
		};
		registListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject data) {
				SSOManager.getInstance(SSOActivity.this, clientId,clientSecret).doListenerOnSucc(data);
				finish();
			}
			@Override
			public void onFail(int errCode, String errMsg) {
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying RegistManager's request code are handed to LoginManagerFactory;
		// any other request code is ignored.
		if(requestCode != RegistManager.REQUEST_CODE)return;
		LoginManagerFactory.onActivityResultData(requestCode, resultCode, data, new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject data) {
				SSOManager.getInstance(SSOActivity.this, clientId,clientSecret).doListenerOnSucc(data);
				finish();
			}
			@Override
			public void onFail(int errCode, String errMsg) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.getTitleLeftIcon().performClick();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ILoginManager loginManager = null;
		LoginManagerFactory loginManagerFactory = LoginManagerFactory.getInstance(this);
		IResponseUIListener callbackListener = null;
		if (ResourceUtil.getId(this, "passport_activity_sso_login_ll1_qq") == id) {
			loginManager = loginManagerFactory.createLoginManager(this, LoginManagerFactory.userEntity,
					LoginManagerFactory.ProviderType.QQ);
			callbackListener = qqListener;
		}else if (ResourceUtil.getId(this, "passport_activity_sso_login_ll1_sogou") == id) {
			loginManager = loginManagerFactory.createLoginManager(this, LoginManagerFactory.userEntity,
					LoginManagerFactory.ProviderType.SOGOU);
			callbackListener = sogouListener;
		}else if(ResourceUtil.getId(this, "passport_activity_sso_login_ll1_wx") == id) {
			loginManager = loginManagerFactory.createLoginManager(this, LoginManagerFactory.userEntity,
					LoginManagerFactory.ProviderType.WECHAT);
			callbackListener = wxListener;
		}else if (ResourceUtil.getId(this, "passport_activity_sso_login_ll2_sina") == id) {
			loginManager = loginManagerFactory.createLoginManager(this, LoginManagerFactory.userEntity,
					LoginManagerFactory.ProviderType.WEIBO);
			callbackListener = weiboListener;
		}else if (ResourceUtil.getId(this, "passport_activity_sso_regist") == id) {
			RegistManager.getInstance(SSOActivity.this, clientId, clientSecret)
					.registOnUI(RegistManager.AccountType.PHONE, SSOActivity.this, registListener);
			return;
		}else if (ResourceUtil.getId(this, "passport_activity_base_title_left_iv") == id) {
			SSOManager.getInstance(SSOActivity.this, clientId,clientSecret)
					.doListenerOnFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "login cancel");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}else {
			// Only a view tagged "SSOActivity" that sits inside a PassportDynasticUserView starts
			// the voucher login; the parent walk stops at the first such ancestor or at the root,
			// where vp becomes null and nothing happens.
			if("SSOActivity".equals((String) v.getTag())){
				ViewParent vp = v.getParent();
				while(vp != null) {
					if(vp instanceof PassportDynasticUserView) {
						break;
					}
					vp = vp.getParent();
				}
				if(vp != null) {
					// The indicator is hidden again by onLoginFailed or by requestNewSgid's
					// success.
					showLoading();
					if(otherAppUser == null || TextUtils.isEmpty(otherAppUser.getSgid())){
						onLoginFailed(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "", false);
					}else {
						loginWithVoucher(otherAppUser.getSgid());
					}
				}
			}
			return;
		}
		loginManager.login(this, null, callbackListener, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "passport_activity_sso"));
		// Credentials must be read before initDynasticUser creates SSOManager with them.
		if (LoginManagerFactory.userEntity != null) {
			clientId = LoginManagerFactory.userEntity.getClientId();
			clientSecret = LoginManagerFactory.userEntity.getClientSecret();
		}
		initViews();
		initAnimations();
		// Runs last because it adds a view to dynasticUserContainer, which initViews finds.
		initDynasticUser(getIntent().getStringExtra("userJson"));
	}
}
