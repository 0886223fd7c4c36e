/*
 * Drives the account login screen inside the BaseActivity shell. onCreate records the activity in
 * a static instance field, reads client credentials from LoginManagerFactory.userEntity, binds the
 * inputs and buttons, wires the title bar and text watchers, and prefills a saved account. Every
 * button click goes through onClick, which passes the action (password login, third-party login,
 * password recovery, registration or cancel) to the login manager singleton obtained with the
 * application context. The registration screen's result comes back through onActivityResult and,
 * on success, is reported as a login success before finishInstance closes the screen.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.RegistManager;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.SogouLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.ViewUtil;
import com.evrovan.passportsdk.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.view.PassportTextViewWithClean;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 日志输出标识
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * 当前activity实例
     */
    private static LoginActivity instance = null;

    /**
     * activity开启的方法
     * 
     * @param activity
     */
    public static void start(Activity activity) {
        Intent intent2Login = new Intent();
        intent2Login.setClass(activity, LoginActivity.class);
        activity.startActivity(intent2Login);
    }

    /**
     * 销毁页面，清除实例
     */
    public static void finishInstance() {
        // 清除实例
        if (instance != null) {
            // Finishes the activity and clears the static reference; does nothing when no login
            // screen is alive.
            instance.finish();
            instance = null;
        }
    }

    /**
     * 获取界面实例化对象
     * 
     * @return 当前实例
     */
    public static LoginActivity getInstance() {
        // Returns null before onCreate has run or after the activity is destroyed.
        return instance;
    }

    // 界面中的控件
    private Button loginButton;

    private TextView forgetButton, weiboButton, wechatButton, qqButton;

    private PassportTextViewWithClean accountInput, passwordInput;

    // 其他全局变量
    private String clientId;

    /**
     * Both credentials stay null when no user entity exists at creation, and they are passed as
     * null to every manager call.
     */
    private String clientSecret;

    // 绑定页面中的控件。
    private void setAnimationListeners() {
        // Named setAnimationListeners but only binds views; it must run before showToastView,
        // which dereferences these fields.
        accountInput = (PassportTextViewWithClean) super.findViewById(ResourceUtil.getId(this,
                "passport_activity_login_account_et"));
        passwordInput = (PassportTextViewWithClean) super
                .findViewById(ResourceUtil.getId(this, "passport_activity_login_psw_et"));

        loginButton = (Button) super.findViewById(ResourceUtil.getId(this, "passport_activity_login_login_btn"));
        forgetButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_login_forget_btn"));
        weiboButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_login_weibo_btn"));
        wechatButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_login_wechat_btn"));
        qqButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_login_qq_btn"));

    }

    // 设置控件的初始状态。
    private void showToastView() {
        // 设置点击监听器
        loginButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);

        // 设置默认状态
        loginButton.setEnabled(false);

        // 设置标题栏
        super.setTitleText(getString(ResourceUtil.getStringId(this, "passport_string_title_login")));
        // The register entry is a text button with a drawable background; its clicks reach onClick
        // with the title_right_tv id and open registration.
        super.setTitleRightButton(getString(ResourceUtil.getStringId(this, "passport_string_titleright_login")),
                ResourceUtil.getDrawableId(this, "passport_activity_login_btn_regist"), this);
        super.setTitleLeftButton(ResourceUtil.getDrawableId(this, "passport_btn_back"), this);

        // 设置控件监听器
        accountInput.addTextChangedListener(ViewUtil.getNewEditTextListener(accountInput.getEditText(), new EditText[] {
                accountInput.getEditText(), passwordInput.getEditText() }, new TextView[] { loginButton }, 0));
        // Both watchers get both edit texts and the login button, so edits in either field feed
        // the same button state.
        passwordInput.addTextChangedListener(ViewUtil.getNewEditTextListener(passwordInput.getEditText(),
                new EditText[] { accountInput.getEditText(), passwordInput.getEditText() }, new TextView[] { loginButton }, 16));
    }

    // 填入已保存的账号
    private void hideToastView() {
        // 读取原来的账号,填入输入框中
        if (LoginManagerFactory.userEntity != null && !TextUtils.isEmpty(LoginManagerFactory.userEntity.getUserAccount())) {
            // Prefilled only when the shared user entity has a non-empty account; the password is
            // not prefilled.
            accountInput.setEditString(LoginManagerFactory.userEntity.getUserAccount());
        }
    }

    // 隐藏键盘
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
    }

    /**
     * Reads the typed account and password at the moment of the call and passes them with the
     * credentials and token to the dialog.
     */
    public void showCheckCodeDialog(String checkCodeToken, IResponseUIListener listener) {
        PassportDialogCheckCode dialog = new PassportDialogCheckCode(this, this.clientId, this.clientSecret,
                accountInput.getEditString(), passwordInput.getEditString(), checkCodeToken, listener);
        dialog.show();
    }

    /**
     * 处理请求码为5000的页面返回结果
     * 
     * @param requestCode
     * @param responseCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Only the registration request code is handled, and LoginManagerFactory decodes the
        // result.
        if (requestCode == RegistManager.REQUEST_CODE) {
            LoginManagerFactory.onActivityResultData(requestCode, responseCode, intent, new IResponseUIListener() {

                @Override
                public void onSuccess(JSONObject response) {
                    // A successful registration is reported to the login listener as a login
                    // success, and the static instance is then finished. Failures are ignored,
                    // which leaves the login screen open.
                    SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret).doListenerOnSucc(
                            LoginManagerFactory.ProviderType.SOGOU, response);
                    finishInstance();
                }

                @Override
                public void onFail(int errorCode, String message) {
                }
            });
        }
    }

    // 不可见时隐藏键盘。
    @Override
    protected void onPause() {
        super.onPause();
        this.hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        // The guard keeps the reference of a newer instance created before this one is destroyed.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // 返回键等同于点击标题栏左侧按钮。
    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Routing back through the icon's click makes the back key report a cancellation, set
        // RESULT_CANCELED and finish.
        super.getTitleLeftIcon().performClick();
    }

    // 按钮的监听器
    @Override
    public void onClick(View v) {
        int key = v.getId();
        SogouLoginManager loginManager;
        LoginManagerFactory.ProviderType provider;

        if (key == ResourceUtil.getId(this, "passport_activity_login_forget_btn")) {
            // 找回密码
            loginManager = SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret);
            loginManager.toFindPassword(this);
        } else if (key == ResourceUtil.getId(this, "passport_activity_login_login_btn")) {
            // 登录
            if (CommonUtil.checkAccountFormat(accountInput.getEditString())) {
                // The overlay stays until hideLoading is called or BaseActivity.onDestroy removes
                // it; the login itself runs through the manager.
                this.showLoading();
                loginManager = SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret);
                loginManager.toLogin(accountInput.getEditString(), passwordInput.getEditString());
            } else {
                // An account in the wrong format never reaches the manager, and the message fades
                // in on this page for about three seconds.
                int resId = ResourceUtil.getStringId(this, "passport_string_account_not_correct");
                String message = getString(resId);
                // The toast is shown on this page.
                this.showToastMessage(message);
            }

        } else if (key == ResourceUtil.getId(this, "passport_activity_login_weibo_btn")) {
            // The three third-party branches differ only in the provider type passed to
            // toThirdLogin.
            loginManager = SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret);
            provider = LoginManagerFactory.ProviderType.WEIBO;
            loginManager.toThirdLogin(provider);
        } else if (key == ResourceUtil.getId(this, "passport_activity_login_qq_btn")) {
            loginManager = SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret);
            provider = LoginManagerFactory.ProviderType.QQ;
            loginManager.toThirdLogin(provider);
        } else if (key == ResourceUtil.getId(this, "passport_activity_login_wechat_btn")) {
            loginManager = SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret);
            provider = LoginManagerFactory.ProviderType.WECHAT;
            loginManager.toThirdLogin(provider);
        } else if (key == ResourceUtil.getId(this, "passport_activity_base_title_left_iv")) {
            // 点击取消按钮响应事件
            loginManager = SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret);
            // The cancellation is reported with ERR_CODE_LOGIN_CANCEL before the result is set and
            // the page closes.
            loginManager.doListenerOnFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "login cancel");
            this.setResult(Activity.RESULT_CANCELED);
            // 收回键盘并结束页面
            this.hideKeyboard();
            this.finish();
        } else if (key == ResourceUtil.getId(this, "passport_activity_base_title_right_tv")) {
            loginManager = SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret);
            loginManager.toRegist();
        }
    }

    // 创建界面
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 保存实例
        instance = this;
        // super.setContentView is BaseActivity's override, so the login layout is appended to the
        // shell's content slot; the static instance is already set at this point.
        super.setContentView(ResourceUtil.getLayoutId(this, "passport_activity_login"));
        if (LoginManagerFactory.userEntity != null) {
            clientId = LoginManagerFactory.userEntity.getClientId();
            clientSecret = LoginManagerFactory.userEntity.getClientSecret();
        }

        // The order is to bind the views, then attach the listeners and the title, then prefill
        // the account.
        this.setAnimationListeners();
        this.showToastView();
        this.hideToastView();
    }

}
