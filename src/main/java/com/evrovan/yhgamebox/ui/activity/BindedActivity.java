/*
 * Shows the phone number bound to the current account and lets the user change it or remove the
 * binding. onResume reloads the account each time the screen comes to the front, so the number and
 * the unbind button reflect changes made in BindPhoneActivity. Unbinding goes through a
 * confirmation dialog and then a server request; on success the stored account's number is cleared
 * and the screen closes. The bind button opens BindPhoneActivity in "change" mode.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

public class BindedActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "BindedActivity";
    private ImageView backButton;
    private TextView phoneNumberView;
    private TextView unbindButton;
    private TextView bindButton;
    /**
     * Set in onResume from the account's login type and used only to show or hide the unbind
     * button.
     */
    boolean canUnbind;
    /**
     * The number that is shown on screen and sent by unbind; it is refreshed on every resume.
     */
    private String tel;
    /**
     * Uses the same tag convention as BindPhoneActivity ("1" ticked, "0" not); on this screen the
     * tag is only toggled and no action checks it.
     */
    private ImageView checkbox;
    private TextView agreementView;
    private TextView privacyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binded);


        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read in onResume rather than onCreate so that returning from BindPhoneActivity shows the
        // newly bound number.
        Account account = AccountManager.getInstance().getAccount();
        //可解除绑定状态判断
        if ("4".equals(account.getLoginType())) {
            canUnbind = false;
            tel = account.getTel();

        } else {
            canUnbind = true;
            tel = account.getTel();
        }

        phoneNumberView.setText(tel);
        if(canUnbind){
            unbindButton.setVisibility(View.VISIBLE);
        }else{
            unbindButton.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        checkbox = (ImageView) findViewById(R.id.iv_checkbox);
        checkbox.setTag("1");
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        privacyView = (TextView) findViewById(R.id.tv_privacy);
        checkbox.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        backButton = (ImageView)findViewById(R.id.iv_back);
        phoneNumberView = (TextView)findViewById(R.id.tv_phone_num);
        unbindButton = (TextView) findViewById(R.id.btn_unbind);
        bindButton = (TextView) findViewById(R.id.btn_bind);

        backButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_checkbox:
                if ("0".equals((String) v.getTag())) {
                    checkbox.setImageResource(R.drawable.cb_check);
                    checkbox.setTag("1");
                } else {
                    checkbox.setImageResource(R.drawable.cb_uncheck);
                    checkbox.setTag("0");
                }
                break;
            case R.id.tv_agreement:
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
            // The unbind button only opens the dialog; the server request is made by the dialog's
            // confirm action.
            case R.id.btn_unbind:
                //显示解除绑定弹框
                showUnbindDialog();
                break;
            case R.id.btn_bind:
                goToBindPhone();
                break;
        }
    }

    private void showUnbindDialog() {
        // Builds a dialog with a custom view on a transparent style; both of its buttons are wired
        // after show, and each one closes the dialog.
        View dialogContentView = View.inflate(BindedActivity.this, R.layout
                .dialog_unbind, null);
        TextView cancelView = (TextView) dialogContentView.findViewById(R.id.tv_cancel);
        TextView unbindView = (TextView) dialogContentView.findViewById(R.id.tv_unbind);
        AlertDialog.Builder builder = new AlertDialog.Builder(BindedActivity.this, R.style.Dialog_Transparent);
        builder.setView(dialogContentView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        unbindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dialog closes, and its result is handled later by
                // the activity's subscriber.
                unbind();
                dialog.dismiss();
            }
        });
    }


    private void unbind() {
        LifecycleTransformer provider = bindUntilEvent(ActivityEvent.DESTROY);
        // Sends the current number to requestVerifyCode and treats a 10000 reply as a completed
        // unbind; any other code, or a null reply, shows nothing and leaves the screen open.
        GameApiClient.getInstance().requestVerifyCode(provider, tel, new NetworkSubscriber() {
            @Override
            public void onError(Throwable e) {
                ToastUtils.makeToastFromResId(BindedActivity.this, R.string.string_http_data_busy, Toast
                        .LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onNext(Object o) {
                handleResult((DataInfo<Account>) o);
            }

            public void handleResult(DataInfo<Account> dataInfo) {
                if (dataInfo != null) {
                    if (dataInfo.getCode() == 10000) {
                        Account account = AccountManager.getInstance().getAccount();
                        // The stored number is cleared to an empty string rather than null.
                        account.setTel("");
                        AccountManager.getInstance().saveAccount(account);
                        ToastUtils.showIconToast(BindedActivity.this, "解绑成功！", 1);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * This screen stays open underneath; onResume refreshes the number when the user returns.
     */
    private void goToBindPhone() {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("type", "change");    //对于已经绑定过的账号，是一个变更绑定账号的过程
        startActivity(intent);
    }
}
