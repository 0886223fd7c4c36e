/*
 * Runs a phone-number registration over three pages kept in one layout: the account page takes the
 * phone number and requests an SMS code, the password page takes the password and that code and
 * submits the registration, and the protocol page shows the user agreement in a web view. The step
 * field records the current page; showStep sets page visibility and title, then animateStep slides
 * between adjacent pages. Server callbacks arrive through IResponseUIListener objects and do their
 * UI work by posting handler messages 0 to 4. onSaveInstanceState stores the step, texts and
 * client credentials so onCreate can rebuild the same page.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.RegistManager;
import com.evrovan.passportsdk.util.AnimationUtil;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.ViewUtil;
import com.evrovan.passportsdk.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.view.PassportTextViewWithClean;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RegistActivity";

	private RelativeLayout accountPage;
	private RelativeLayout passwordPage;
	private RelativeLayout protocolPage;

	private PassportTextViewWithClean accountEditText;
	private Button accountButton;
	private PassportTextViewWithClean passwordEditText;
	private PassportTextViewWithClean verifyCodeEditText;
	private Button retrieveButton;
	private Button acceptButton;
	private TextView readButton;

	private WebView protocolWebView;

	/**
	 * Current page: 0 account, 1 password, 2 protocol. Back handling and onSaveInstanceState both
	 * read it.
	 */
	private int step;

	private AnimationUtil enterFromRightAnim;
	private AnimationUtil exitToLeftAnim;

	private AnimationUtil enterFromLeftAnim;
	private AnimationUtil exitToRightAnim;

	/**
	 * One-slot arrays naming the pages of the current transition; the animation listeners read
	 * them to show the entering page at its start and hide the leaving page at its end.
	 */
	private View[] showViews;
	private View[] hideViews;

	private PassportDialogCheckCode checkCodeDialog;
	private IResponseUIListener sendCodeListener;
	private IResponseUIListener registListener;
	/**
	 * Seconds left before the retrieve button is enabled again; set to 60 when a code is sent and
	 * lowered by message 0.
	 */
	private int countdown = 0;

	private String phone;
	private String password;
	private String verifyCode;
	
	private String clientId;
	private String clientSecret;
	
	/**
	 * Message codes: 0 countdown tick, 1 hide loading, 2 go to the password page, 3 toast the
	 * String in obj or the default message, 4 finish.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each tick lowers the count, shows it on the disabled button and posts the next
				// tick one second later. From 60 the first tick shows 59s; the tick that shows 0s
				// still posts one more, and that one takes the else branch and enables the button,
				// about 60 seconds after the code was sent.
				if (countdown > 0) {
					countdown--;
					retrieveButton.setEnabled(false);
					retrieveButton
							.setText(getString(ResourceUtil
									.getStringId(
											RegistActivity.this,
											"passport_string_content_regist_retrieve_verifycode_btn"))
									+ "(" + countdown + "s" + ")");
					retrieveButton
							.setBackgroundResource(ResourceUtil
									.getColorId(
											RegistActivity.this,
											"passport_color_activity_regist_page_psw_retrieve_btn_disable"));
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					retrieveButton.setEnabled(true);
					retrieveButton
							.setText(getString(ResourceUtil
									.getStringId(
											RegistActivity.this,
											"passport_string_content_regist_retrieve_verifycode_btn")));
					retrieveButton
							.setBackgroundResource(ResourceUtil
									.getColorId(
											RegistActivity.this,
											"passport_color_activity_regist_page_psw_retrieve_btn_enable"));
				}
				break;
			case 1:
				RegistActivity.this.hideLoading();
				break;
			case 2:
				showStep(1);
				break;
			case 3:
				String errorMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMsg))
					RegistActivity.this.showToastMessage("" + errorMsg);
				else
					RegistActivity.this
							.showToastMessage(PassportConstant.ERROR_MSG_DEFAULT);
				break;
			case 4:
				RegistActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private void showStep(int newStep) {

		// The soft keyboard is hidden first so it does not stay over the page being shown.
		hideToastView();
		// oldStep is captured before step changes so animateStep knows the direction. A value
		// other than 0, 1 or 2 leaves step unchanged, and animateStep then does nothing.
		int oldStep = step;
		int titleId;
		if (newStep == 0) {
			step = 0;
			accountPage.setVisibility(View.VISIBLE);
			passwordPage.setVisibility(View.INVISIBLE);
			protocolPage.setVisibility(View.INVISIBLE);
			super.setTitleLeftButton(ResourceUtil.getDrawableId(this,
					"passport_btn_back"), this);
			titleId = ResourceUtil.getStringId(this,
					"passport_string_title_regist_page1");
			super.setTitleText(getString(titleId));
		} else if (newStep == 1) {
			step = 1;
			accountPage.setVisibility(View.INVISIBLE);
			passwordPage.setVisibility(View.VISIBLE);
			protocolPage.setVisibility(View.INVISIBLE);
			super.setTitleLeftButton(ResourceUtil.getDrawableId(this,
					"passport_btn_back"), this);
			titleId = ResourceUtil.getStringId(this,
					"passport_string_title_regist_page2");
			super.setTitleText(getString(titleId));
		} else if (newStep == 2) {
			step = 2;
			accountPage.setVisibility(View.INVISIBLE);
			passwordPage.setVisibility(View.INVISIBLE);
			protocolPage.setVisibility(View.VISIBLE);
			super.setTitleLeftButton(ResourceUtil.getDrawableId(this,
					"passport_btn_back"), this);
			titleId = ResourceUtil.getStringId(this,
					"passport_string_title_regist_page3");
			super.setTitleText(getString(titleId));
		}
		animateStep(oldStep, step);
	}

	/**
	 * Only adjacent moves animate: forward moves (0 to 1, 1 to 2) slide out left and in from the
	 * right, backward moves the reverse. Any other pair, such as 0 to 0 or 0 to 2 when a saved
	 * step is restored, matches no branch and keeps only the visibility set by showStep.
	 */
	private void animateStep(int oldStep, int newStep) {
		if (oldStep == 0 && newStep == 1) {
			showViews[0] = passwordPage;
			hideViews[0] = accountPage;

			hideViews[0].setAnimation(exitToLeftAnim);
			showViews[0].setAnimation(enterFromRightAnim);

			hideViews[0].startAnimation(exitToLeftAnim);
			showViews[0].startAnimation(enterFromRightAnim);

		} else if (oldStep == 1 && newStep == 0) {
			showViews[0] = accountPage;
			hideViews[0] = passwordPage;

			hideViews[0].setAnimation(exitToRightAnim);
			showViews[0].setAnimation(enterFromLeftAnim);

			hideViews[0].startAnimation(exitToRightAnim);
			showViews[0].startAnimation(enterFromLeftAnim);
		} else if (oldStep == 1 && newStep == 2) {
			showViews[0] = protocolPage;
			hideViews[0] = passwordPage;

			hideViews[0].setAnimation(exitToLeftAnim);
			showViews[0].setAnimation(enterFromRightAnim);

			hideViews[0].startAnimation(exitToLeftAnim);
			showViews[0].startAnimation(enterFromRightAnim);
		} else if (oldStep == 2 && newStep == 1) {
			showViews[0] = passwordPage;
			hideViews[0] = protocolPage;

			hideViews[0].setAnimation(exitToRightAnim);
			showViews[0].setAnimation(enterFromLeftAnim);

			hideViews[0].startAnimation(exitToRightAnim);
			showViews[0].startAnimation(enterFromLeftAnim);
		}
	}

	/**
	 * Opens the registration for a result; onCreate reads clientId and clientSecret back through
	 * initClient.
	 */
	public static void start(Activity activity, String clientId,String clientSecret,
			int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, RegistActivity.class);
		intent.putExtra("clientId", clientId);
		intent.putExtra("clientSecret", clientSecret);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The bundle passed in is either the launch intent's extras or the saved state, as onCreate
	 * chooses, and both carry the same two keys. With a null bundle clientId and clientSecret stay
	 * null and the manager is still built.
	 */
	private void initClient(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			clientId = savedInstanceState.getString("clientId");
			clientSecret = savedInstanceState.getString("clientSecret");
		}
		registManager = RegistManager.getInstance(this, clientId, clientSecret);
	}

	private void initViews() {
		accountPage = (RelativeLayout) super.findViewById(ResourceUtil.getId(
				this, "passport_activity_regist_page_account"));
		passwordPage = (RelativeLayout) super.findViewById(ResourceUtil.getId(
				this, "passport_activity_regist_page_psw"));
		protocolPage = (RelativeLayout) super.findViewById(ResourceUtil.getId(
				this, "passport_activity_regist_page_protocol"));

		accountEditText = (PassportTextViewWithClean) super.findViewById(ResourceUtil
				.getId(this, "passport_activity_regist_page_account_et"));
		accountButton = (Button) super.findViewById(ResourceUtil.getId(this,
				"passport_activity_regist_page_account_btn"));
		passwordEditText = (PassportTextViewWithClean) super.findViewById(ResourceUtil
				.getId(this, "passport_activity_regist_page_psw_psw_et"));
		verifyCodeEditText = (PassportTextViewWithClean) super.findViewById(ResourceUtil
				.getId(this, "passport_activity_regist_page_psw_verifycode_et"));
		retrieveButton = (Button) super.findViewById(ResourceUtil.getId(this,
				"passport_activity_regist_page_psw_retrieve_btn"));
		acceptButton = (Button) super.findViewById(ResourceUtil.getId(this,
				"passport_activity_regist_page_psw_accept_btn"));
		readButton = (TextView) super.findViewById(ResourceUtil.getId(this,
				"passport_activity_regist_page_psw_read_btn"));

		protocolWebView = (WebView) super.findViewById(ResourceUtil.getId(this,
				"passport_activity_regist_page_protocol_wv"));
		// Returning false lets links inside the agreement load in this same web view.
		protocolWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		// clientId must already be set, so initClient has to run before this method.
		protocolWebView
				.loadUrl("https://account.passport.example/static/agreement.html?client_id="
						+ clientId);

		// Safe before setAnimationListeners has created the view arrays and animations only
		// because 0 to 0 matches no branch in animateStep.
		showStep(0);
	}

	private void initAnimations() {
		accountButton.setOnClickListener(this);
		retrieveButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		// Both buttons start disabled; the ViewUtil text watchers below get the fields to watch
		// and the button each one controls.
		accountButton.setEnabled(false);
		acceptButton.setEnabled(false);

		accountEditText.addTextChangedListener(ViewUtil
				.getNewEditTextListener(accountEditText.getEditText(),
						new EditText[] { accountEditText.getEditText() },
						new TextView[] { accountButton }, 11));
		passwordEditText.addTextChangedListener(ViewUtil
				.getNewEditTextListener(passwordEditText.getEditText(),
						new EditText[] { passwordEditText.getEditText(),
								verifyCodeEditText.getEditText() },
						new TextView[] { acceptButton }, 16));
		verifyCodeEditText.addTextChangedListener(ViewUtil
				.getNewEditTextListener(verifyCodeEditText.getEditText(),
						new EditText[] { passwordEditText.getEditText(),
								verifyCodeEditText.getEditText() },
						new TextView[] { acceptButton }, 0));

		sendCodeListener = new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject obj) {
				// Pending ticks are removed before restarting at 60 so two tick chains never run
				// at once. Message 2 moves to the password page; after a resend the page is
				// already 1, and animateStep(1, 1) does nothing.
				handler.removeMessages(0);
				countdown = 60;
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				handler.sendEmptyMessage(1);
				// a check code is required before the SMS code can be sent
				if (errorCode == 20257) {
					// A time-based MD5 value is handed to the check-code dialog as its token.
					final String peculiar = CommonUtil.String2MD5(""
							+ System.currentTimeMillis());
					// The dialog is built once and reused, so later calls keep the phone and token
					// captured at creation; showDialog is given the current phone.
					if (checkCodeDialog == null) {
						checkCodeDialog = new PassportDialogCheckCode(
								RegistActivity.this, clientId,clientSecret, phone,
								peculiar, new IResponseUIListener() {
									@Override
									public void onSuccess(JSONObject obj) {
										handler.sendEmptyMessage(1);
										// A null result only hides loading; the countdown and page
										// change happen only when an object is returned.
										if (obj == null)
											return;
										handler.removeMessages(0);
										countdown = 60;
										handler.sendEmptyMessage(0);
										handler.sendEmptyMessage(2);
									}

									@Override
									public void onFail(int errorCode,
											String errorMsg) {
										handler.sendEmptyMessage(1);
										Message msg = handler
												.obtainMessage(3, errorMsg);
										handler.sendMessage(msg);
									}
								});
					}
					checkCodeDialog.showDialog(phone);
				} else {
					Message msg = handler.obtainMessage(3, errorMsg);
					handler.sendMessage(msg);
				}
			}
		};

		registListener = new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject obj) {
				handler.sendEmptyMessage(1);
				// When the manager has its own UI listener the result goes to dealRegisterResult;
				// otherwise the JSON text goes back to the caller as the result extra with
				// RESULT_OK. Either way message 4 then finishes the activity.
				if (registManager != null && registManager.isSetUiListener()) {
					registManager.dealRegisterResult(obj);
				} else {
					Intent intent = new Intent();
					intent.putExtra("result", obj.toString());
					setResult(Activity.RESULT_OK, intent);
				}
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				handler.sendEmptyMessage(1);
				Message msg = handler.obtainMessage(3, errorMsg);
				handler.sendMessage(msg);
			}

		};
	}

	private void setAnimationListeners() {
		showViews = new View[1];
		hideViews = new View[1];

		// Each of the four slides moves a page by one full screen width over 300 ms; enter
		// animations end at the page's normal position and exit animations start from it.
		enterFromRightAnim = new AnimationUtil();
		enterFromRightAnim.setTranslate(getResources().getDisplayMetrics().widthPixels,
				0, 0, 0);
		enterFromRightAnim.setDuration(300);
		exitToLeftAnim = new AnimationUtil();
		exitToLeftAnim.setTranslate(0,
				0, -getResources().getDisplayMetrics().widthPixels, 0);
		exitToLeftAnim.setDuration(300);

		enterFromLeftAnim = new AnimationUtil();
		enterFromLeftAnim.setTranslate(-getResources().getDisplayMetrics().widthPixels,
				0, 0, 0);
		enterFromLeftAnim.setDuration(300);
		exitToRightAnim = new AnimationUtil();
		exitToRightAnim.setTranslate(0,
				0, getResources().getDisplayMetrics().widthPixels, 0);
		exitToRightAnim.setDuration(300);

		enterFromRightAnim
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// The entering page is made visible as its slide starts, so it can be seen
						// while it moves in.
						if (showViews != null && showViews.length > 0) {
							showViews[0].setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		exitToLeftAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The leaving page is hidden only after its slide ends.
				if (hideViews != null && hideViews.length > 0) {
					hideViews[0].setVisibility(View.INVISIBLE);
				}
			}
		});
		
		enterFromLeftAnim
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						if (showViews != null && showViews.length > 0) {
							showViews[0].setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		exitToRightAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hideViews != null && hideViews.length > 0) {
					hideViews[0].setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void showToastView() {
		// Pre-fills the account field with a stored user account when one exists; onCreate calls
		// this before restoring saved state, so restored text takes precedence.
		if (LoginManagerFactory.userEntity != null
				&& !TextUtils.isEmpty(LoginManagerFactory.userEntity
						.getUserAccount())) {
			accountEditText
					.setEditString(LoginManagerFactory.userEntity.getUserAccount());
		}
	}

	private void hideToastView() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in this window gives the same window token, so this hides the keyboard
		// whichever field has focus.
		imm.hideSoftInputFromWindow(accountEditText.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		this.hideLoading();
		// On the first page back closes without setResult, so the caller gets the default
		// RESULT_CANCELED; on later pages it steps back one page.
		if (step == 0) {
			super.finish();
		} else if (step == 1) {
			showStep(0);
		} else if (step == 2) {
			showStep(1);
		}
	}

	/**
	 * Set in initClient, which runs before any click can reach onClick.
	 */
	private RegistManager registManager;

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// View ids are looked up by resource name at run time, so they are compared with
		// ResourceUtil results instead of constants.
		if (id == ResourceUtil.getId(RegistActivity.this,
				"passport_activity_regist_page_account_btn")) {
			Editable ets = accountEditText.getEditText().getEditableText();
			if (ets == null)
				return;
			int checkResult = registManager.formatCheck(
					RegistManager.FormatCheckType.PHONE, ets.toString());
			// A positive check result is an error code; the manager's message for it is shown, or
			// the default message if it has none.
			if (checkResult > 0) {
				String msg = registManager.getErrorMsg(checkResult);
				super.showToastMessage(TextUtils.isEmpty(msg) ? PassportConstant.ERROR_MSG_DEFAULT
						: msg);
				return;
			}
			// phone is stored only after it passes the check; the retrieve button and the
			// check-code dialog reuse it.
			phone = ets.toString();
			registManager.sendSmsCode(RegistManager.AccountType.PHONE, phone, null, null, sendCodeListener);
		}

		else if (id == ResourceUtil.getId(RegistActivity.this,
				"passport_activity_regist_page_psw_retrieve_btn")) {
			registManager.sendSmsCode(RegistManager.AccountType.PHONE, phone, null, null, sendCodeListener);
		}

		else if (id == ResourceUtil.getId(RegistActivity.this,
				"passport_activity_regist_page_psw_accept_btn")) {
			Editable ets = passwordEditText.getEditText().getEditableText();
			if (ets == null)
				return;
			int checkResult = registManager.formatCheck(
					RegistManager.FormatCheckType.PASSWORD, ets.toString());
			// The password is checked before the verify code, and the first failure stops the
			// request with that check's message.
			if (checkResult > 0) {
				showToastMessage(registManager.getErrorMsg(checkResult));
				return;
			}
			password = ets.toString();
			ets = verifyCodeEditText.getEditText().getEditableText();
			if (ets == null)
				return;
			checkResult = registManager.formatCheck(
					RegistManager.FormatCheckType.VERIFYCODE, ets.toString());
			if (checkResult > 0) {
				showToastMessage(registManager.getErrorMsg(checkResult));
				return;
			}
			verifyCode = ets.toString();
			registManager.regist(RegistManager.AccountType.PHONE, phone, password, verifyCode,
					registListener);
		}

		else if (id == ResourceUtil.getId(RegistActivity.this,
				"passport_activity_regist_page_psw_read_btn"))
			showStep(2);

		else if (id == ResourceUtil.getId(this, "passport_activity_base_title_left_iv")) {
			// The title back button matches onBackPressed, except that on the first page it sets
			// RESULT_CANCELED explicitly.
			if (step == 0) {
				setResult(Activity.RESULT_CANCELED);
				super.finish();
			} else if (step == 1) {
				showStep(0);
			} else if (step == 2) {
				showStep(1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(ResourceUtil.getLayoutId(this,
				"passport_activity_regist"));
		// A recreated activity reads the client credentials from its saved state; a fresh one
		// reads them from the launch extras.
		Bundle bundle = savedInstanceState == null ? getIntent().getExtras()
				: savedInstanceState;
				// Order matters: initClient sets clientId for the agreement URL, initViews finds
				// the pages, setAnimationListeners builds the view arrays and slides, and
				// initAnimations wires the buttons and listeners.
				initClient(bundle);
		initViews();
		setAnimationListeners();
		initAnimations();
		showToastView();
		// Restoring runs last, so saved texts override the pre-filled account and showStep can use
		// the arrays and animations built above.
		if (savedInstanceState != null) {
			phone = savedInstanceState.getString("phone");
			accountEditText.setEditString(savedInstanceState.getString("account"));
			passwordEditText.setEditString(savedInstanceState.getString("password"));
			verifyCodeEditText.setEditString(savedInstanceState.getString("verifyCode"));
			showStep(savedInstanceState.getInt("step", 0));
		}
	}

	@Override
	protected void onDestroy() {
		// Only countdown ticks repeat; removing them stops later ticks from touching the button
		// after destroy.
		handler.removeMessages(0);
		protocolWebView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press clears the loading indicator before normal key handling.
		this.hideLoading();
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the activity leaves the foreground.
		hideToastView();
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// No super call: the three fields share one inner EditText id, so the framework would
		// restore one field's text into all three. Their texts are saved here instead.
		Logger.d(TAG, "[onSaveInstanceState] clientId="+clientId);
		// The countdown is not saved, so after recreation the retrieve button is no longer updated
		// by a running countdown.
		outState.putInt("step", step);
		outState.putString("phone", phone);
		outState.putString("account", accountEditText.getEditString());
		outState.putString("password", passwordEditText.getEditString());
		outState.putString("verifyCode", verifyCodeEditText.getEditString());
		outState.putString("clientId", clientId);
		outState.putString("clientSecret", clientSecret);
	}
}
