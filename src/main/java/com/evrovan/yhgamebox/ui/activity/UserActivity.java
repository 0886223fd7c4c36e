package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.utils.BroadcastUtils;

/**
 * 个人中心：头像与昵称（未登录时点击登录），绑定手机、实名认证、退出登录。
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    private ImageView headImage;
    private TextView userNameText;
    private View bindPhoneItem;
    private View bindIdItem;
    private View logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        headImage = (ImageView) findViewById(R.id.iv_header_img);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        bindPhoneItem = findViewById(R.id.siv_bind_phone);
        bindIdItem = findViewById(R.id.siv_bind_id);
        logoutButton = findViewById(R.id.btn_logout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_user).setOnClickListener(this);
        bindPhoneItem.setOnClickListener(this);
        bindIdItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean loggedIn = AccountManager.getInstance().isLoggedIn();
        if (loggedIn) {
            Account account = AccountManager.getInstance().getAccount();
            userNameText.setText(account.getUserName());
            Glide.with(this).load(account.getHeadUrl()).apply(RequestOptions.circleCropTransform()).into(headImage);
        } else {
            userNameText.setText(R.string.click_login);
            headImage.setImageResource(R.drawable.ic_header);
        }
        int visibility = loggedIn ? View.VISIBLE : View.GONE;
        bindPhoneItem.setVisibility(visibility);
        bindIdItem.setVisibility(visibility);
        logoutButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_user:
                if (!AccountManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, LoginActivity2.class));
                }
                break;
            case R.id.siv_bind_phone:
                String tel = AccountManager.getInstance().getAccount().getTel();
                startActivity(new Intent(this, TextUtils.isEmpty(tel) ? BindPhoneActivity.class : BindedActivity.class));
                break;
            case R.id.siv_bind_id:
                startActivity(new Intent(this, BindIdActivity.class));
                break;
            case R.id.btn_logout:
                BroadcastUtils.logout(this);
                break;
        }
    }
}
