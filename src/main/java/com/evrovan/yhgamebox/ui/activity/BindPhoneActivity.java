/*
 * Binds a phone number to the signed-in account through an SMS code. The user types a number and
 * taps the get-code button, which validates the number and requests an SMS. A successful reply
 * focuses the code field and starts a 60-second countdown that keeps the button disabled. The bind
 * button re-validates the number, requires a non-empty code and a ticked agreement checkbox, then
 * calls loginByTel; success writes the number into the stored account and closes the screen. The
 * countdown subscriber outlives any single request and is disposed in onDestroy.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.utils.DisplayUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.concurrent.TimeUnit;

public class BindPhoneActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = "BindPhoneActivity";
    private EditText phoneInput;
    private EditText codeInput;
    private ImageView clearButton;
    private ImageView closeButton;
    private TextView getCodeButton;
    private Button bindButton;
    /**
     * Read from the launching intent's "type" extra, which BindedActivity sets to "change";
     * nothing else in this class reads it.
     */
    private String type;
    /**
     * The checkbox's tag holds its state: "1" means ticked and "0" means not, and submitBind
     * refuses to bind while it is "0".
     */
    private ImageView checkbox;
    private TextView agreementView;
    private TextView privacyView;
    /**
     * Kept as a field so onDestroy can dispose it, because unlike the network calls it is not
     * bound to the activity lifecycle.
     */
    ResourceSubscriber<Long> countdownSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        Intent intent = getIntent();
        if(intent != null){
            // Stays null when the intent lacks the extra.
            type = intent.getStringExtra("type");
        }

        initViews();

    }

    private void initViews() {
        checkbox = (ImageView) findViewById(R.id.iv_checkbox);
        // Starts ticked, using the same tag convention that onClick and submitBind check.
        checkbox.setTag("1");
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        privacyView = (TextView) findViewById(R.id.tv_privacy);
        checkbox.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        closeButton = (ImageView)findViewById(R.id.iv_close);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.btn_get_code);
        bindButton = (Button) findViewById(R.id.btn_bind);

        // Stays hidden until afterTextChanged sees text in the phone field.
        clearButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // Only the phone field is watched, and it drives the clear button's visibility.
        phoneInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_clear:
                // Clearing the text fires afterTextChanged, which hides the clear button again.
                phoneInput.getText().clear();
                break;
            case R.id.iv_checkbox:
                // Flips between the two tag states and swaps the drawable to match; any tag other
                // than "0" counts as ticked.
                if ("0".equals((String) v.getTag())) {
                    checkbox.setImageResource(R.drawable.cb_check);
                    checkbox.setTag("1");
                } else {
                    checkbox.setImageResource(R.drawable.cb_uncheck);
                    checkbox.setTag("0");
                }
                break;
            case R.id.tv_agreement:
                // The page is loaded over the network, so without a connection a busy toast is
                // shown instead of opening it.
                if (NetStatusReceiver.isConnected()) {
                    Intent intent = new Intent(this, WebPageActivity.class);
                    intent.putExtra("url", "http://data.example/static/game" +
                            "-eula.html");
                    intent.putExtra("isHideBack", true);
                    startActivity(intent);
                } else {
                    ToastUtils.makeToastFromResId(this, R.string.string_http_data_busy, Toast
                            .LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.tv_privacy:
                if (NetStatusReceiver.isConnected()) {
                    Intent intent = new Intent(this, WebPageActivity.class);
                    intent.putExtra("url", "http://corp.example/private.html");
                    intent.putExtra("isHideBack", true);
                    startActivity(intent);
                } else {
                    ToastUtils.makeToastFromResId(this, R.string.string_http_data_busy, Toast
                            .LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.btn_get_code:
                String phone = phoneInput.getText().toString();
                // validatePhone shows its own toast on failure, so this branch only has to act on
                // success.
                if (validatePhone(phone)) {
                    sendVerifyCode(phone);
                }
                break;
            case R.id.btn_bind:
                submitBind();
                break;
        }
    }

    /**
     * Checks run in the order phone, code, agreement, and the first failure shows a toast and
     * stops; for example, a valid number with an empty code never reaches the checkbox test.
     */
    private void submitBind() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (validatePhone(phone)) {
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if ("0".equals(checkbox.getTag())) {
                Toast.makeText(this, "请先同意用户协议！", Toast.LENGTH_SHORT).show();
                return;
            }

            bindPhone(phone, code);

        }
    }

    private void bindPhone(final String phone, final String code) {
        if (NetStatusReceiver.isConnected()) {
            // Ties the request to the activity so that its stream ends when the activity is
            // destroyed.
            LifecycleTransformer provider = bindUntilEvent(ActivityEvent.DESTROY);
            GameApiClient.getInstance().loginByTel(provider, phone, code, new NetworkSubscriber() {
                @Override
                public void onError(Throwable e) {
                    Toast.makeText(BindPhoneActivity.this, R.string.string_http_data_busy, Toast
                            .LENGTH_SHORT).show();
                }

                @Override
                public void onNext(Object o) {
                    handleResult((DataInfo<Account>) o);
                }

                public void handleResult(DataInfo<Account> dataInfo) {
                    if (dataInfo != null) {
                        // 10000 is the success code both request handlers on this screen test for;
                        // any other code shows the server's message.
                        if (dataInfo.getCode() == 10000) {
                            // Updates the locally stored account so that BindedActivity shows the
                            // new number when it resumes.
                            Account account = AccountManager.getInstance().getAccount();
                            account.setTel(phone);
                            AccountManager.getInstance().saveAccount(account);
                            ToastUtils.showIconToast(BindPhoneActivity.this, "绑定成功", 1);
                            finish();
                        } else {
                            ToastUtils.showIconToast(BindPhoneActivity.this, dataInfo
                                    .getMessage(), 0);
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empty input is tested first, so an empty string gets the empty-field message rather than the
     * invalid-number one; the format check itself is done by DisplayUtils.isPhoneNumber.
     */
    private boolean validatePhone(String phone) {
        boolean validate = false;
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
        } else if (!DisplayUtils.isPhoneNumber(phone)) {
            Toast.makeText(this, "手机号不合法！", Toast.LENGTH_SHORT).show();
        } else {
            validate = true;
        }
        return validate;
    }

    private void sendVerifyCode(final String phone) {
        if (NetStatusReceiver.isConnected()) {
            LifecycleTransformer provider = bindUntilEvent(ActivityEvent.DESTROY);
            // Uses the login SMS request to send the code that bindPhone later submits together
            // with the number.
            GameApiClient.getInstance().requestLoginSms(provider, phone, new NetworkSubscriber() {
                @Override
                public void onError(Throwable e) {
                    Toast.makeText(BindPhoneActivity.this, R.string.string_http_data_busy, Toast
                            .LENGTH_SHORT).show();
                }

                @Override
                public void onNext(Object o) {
                    handleResult((DataInfo<String>) o);
                }

                public void handleResult(DataInfo<String> dataInfo) {
                    if (dataInfo != null) {
                        int code = dataInfo.getCode();
                        switch (code) {
                            case 10000:  //成功
                                codeInput.requestFocus();
                                // The countdown starts only after the server accepts the request,
                                // so a failed send leaves the button enabled for a retry.
                                startCountdown();
                                break;
                            default:
                                Toast.makeText(BindPhoneActivity.this, dataInfo.getMessage(), Toast
                                        .LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
        }
    }

    private void startCountdown() {
        // A fresh subscriber is created on each start; the previous one has already completed,
        // because the button stays disabled until onComplete.
        countdownSubscriber = new ResourceSubscriber<Long>() {
            // onComplete fires after the last of the 61 values and undoes the disabled look and
            // colour set before subscribing.
            @Override
            public void onComplete() {
                //倒计时结束处理
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.login_code);
                getCodeButton.setTextColor(Color.parseColor("#3e7eff"));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long countdown) {
                // Shows the remaining seconds, counting from 60 down to 0.
                getCodeButton.setText(countdown + "秒后重新发送");
                getCodeButton.invalidate();
            }

            @Override
            protected void onStart() {
                super.onStart();
            }
        };
        // The button is disabled before subscribing so the user cannot request a second code
        // during the countdown.
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.parseColor("#aaaaaa"));
        // emits 60 down to 0, one value per second
        Flowable.interval(0L, 1L, TimeUnit.SECONDS).take(61L).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long aLong) throws Exception {
                // interval emits 0, 1, 2 and so on, starting at once; take(61) stops after 0..60,
                // and 60 minus n turns these into 60, 59 … 0, so the countdown runs for about a
                // minute.
                return 60L - aLong;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(countdownSubscriber);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field hides the clear button, and any text shows it.
        if (s.length() == 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消倒计时
        if(countdownSubscriber != null){
            // Stops the interval so it no longer updates the views of a destroyed activity.
            countdownSubscriber.dispose();
        }
    }
}
