package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.core.BusProvider;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.PassPortUserInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.utils.BroadcastUtils;
import com.evrovan.yhgamebox.utils.DisplayUtils;
import com.google.gson.Gson;
import com.trello.rxlifecycle.android.ActivityEvent;

import org.json.JSONObject;

/**
 * 登录：手机号 + 短信验证码，或通行证 SDK 的 QQ / 微博 / 微信登录。
 * Extras: "type" ("bind" when opened to log in before paying) and "payInfo" (the Bundle PayActivity reads).
 */
public class LoginActivity2 extends BaseActivity implements View.OnClickListener {
    private static final String PASSPORT_CLIENT_ID = "1001";
    private static final String PASSPORT_CLIENT_SECRET = "gamebox";

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private CountDownTimer countDownTimer;
    private String type;
    private Bundle payInfo;
    private int thirdLoginType;

    private final IResponseUIListener passportListener = new IResponseUIListener() {
        @Override
        public void onSuccess(JSONObject data) {
            bindPassportUser(data);
        }

        @Override
        public void onFail(int errorCode, String message) {
            Toast.makeText(LoginActivity2.this, message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        type = getIntent().getStringExtra("type");
        payInfo = getIntent().getBundleExtra("payInfo");

        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        findViewById(R.id.tv_login_weibo).setOnClickListener(this);
        findViewById(R.id.tv_login_wechat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString();
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_get_code:
                if (validatePhone(phone)) {
                    requestCode(phone);
                }
                break;
            case R.id.btn_login:
                if (validatePhone(phone)) {
                    if (TextUtils.isEmpty(codeInput.getText().toString())) {
                        Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        loginByCode(phone, codeInput.getText().toString());
                    }
                }
                break;
            case R.id.tv_login_qq:
                thirdLogin(LoginManagerFactory.ProviderType.QQ, 1);
                break;
            case R.id.tv_login_weibo:
                thirdLogin(LoginManagerFactory.ProviderType.WEIBO, 2);
                break;
            case R.id.tv_login_wechat:
                thirdLogin(LoginManagerFactory.ProviderType.WECHAT, 3);
                break;
        }
    }

    private boolean validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!DisplayUtils.isPhoneNumber(phone)) {
            Toast.makeText(this, "手机号不合法！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void requestCode(String phone) {
        if (!NetStatusReceiver.isConnected()) {
            Toast.makeText(this, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
            return;
        }
        GameApiClient.getInstance().requestLoginSms(this.<DataInfo<String>>bindUntilEvent(ActivityEvent.DESTROY), phone,
                new NetworkSubscriber<DataInfo<String>>() {
                    @Override
                    public void onNext(DataInfo<String> dataInfo) {
                        if (dataInfo.getCode() == 10000) {
                            codeInput.requestFocus();
                            startCountdown();
                        } else {
                            Toast.makeText(LoginActivity2.this, dataInfo.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity2.this, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void startCountdown() {
        getCodeButton.setEnabled(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "秒后重新发送");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.login_code);
            }
        }.start();
    }

    private void loginByCode(String phone, String code) {
        if (!NetStatusReceiver.isConnected()) {
            Toast.makeText(this, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
            return;
        }
        GameApiClient.getInstance().loginByCode(this.<DataInfo<Account>>bindUntilEvent(ActivityEvent.DESTROY), phone, code,
                accountSubscriber(null));
    }

    private void thirdLogin(LoginManagerFactory.ProviderType provider, int loginType) {
        thirdLoginType = loginType;
        UserEntity entity = new UserEntity();
        entity.setClientId(PASSPORT_CLIENT_ID);
        entity.setClientSecret(PASSPORT_CLIENT_SECRET);
        entity.setQqMobileAppId(getString(R.string.qq_client_id));
        entity.setWeiboMobileAppId(getString(R.string.weibo_client_id));
        entity.setWeiboRedirectUrl(PassportConstant.REDIRECT_URL_FOR_WEIBO);
        entity.setWeChatMobileAppId(getString(R.string.wechat_client_id));
        LoginManagerFactory.getInstance(this).createLoginManager(this, entity, provider)
                .login(this, null, passportListener, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginManagerFactory.onActivityResultData(requestCode, resultCode, data, passportListener);
    }

    /**
     * Binds the passport user to the device's account on the app server (or makes a new account when none is held).
     */
    private void bindPassportUser(JSONObject data) {
        Gson gson = new Gson();
        PassPortUserInfo userInfo = gson.fromJson(data.toString(), PassPortUserInfo.class);
        Account held = AccountManager.getInstance().getAccount();
        userInfo.setAccount(held == null ? null : gson.fromJson(gson.toJson(held), Account.class));
        Account account = held == null ? userInfo.convertAccount(thirdLoginType) : userInfo.getNewAccount();
        account.setLoginType(String.valueOf(thirdLoginType));
        GameApiClient.getInstance().updateAccount(this.<DataInfo<Account>>bindUntilEvent(ActivityEvent.DESTROY), account,
                accountSubscriber(account));
    }

    /**
     * signIn (null for a phone login) is the passport account sent: its name and picture are kept on the saved
     * account, for MineFragment to upload.
     */
    private NetworkSubscriber<DataInfo<Account>> accountSubscriber(final Account signIn) {
        return new NetworkSubscriber<DataInfo<Account>>() {
            @Override
            public void onNext(DataInfo<Account> dataInfo) {
                if (dataInfo.getCode() == 10000 && dataInfo.getDatas() != null) {
                    if (signIn != null) {
                        dataInfo.getDatas().setUserName(signIn.getUserName());
                        dataInfo.getDatas().setHeadUrl(signIn.getHeadUrl());
                    }
                    onLoggedIn(dataInfo.getDatas());
                } else {
                    Toast.makeText(LoginActivity2.this, dataInfo.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity2.this, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void onLoggedIn(Account account) {
        AccountManager.getInstance().saveAccount(account);
        BusProvider.getBus().post("tag_login_status", Boolean.TRUE);
        BroadcastUtils.sendRecentPlayedChanged(this);
        if ("bind".equals(type) && payInfo != null) {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("payInfo", payInfo);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
