package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.ui.view.SettingItemView;
import com.evrovan.yhgamebox.utils.BroadcastUtils;
import com.evrovan.yhgamebox.utils.StorageUtils;

/**
 * 设置：意见反馈、清除缓存、版本信息、退出登录（仅登录时）。
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((SettingItemView) findViewById(R.id.siv_build_info)).setDescriptionText(AppConstants.VERSION_NAME);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.siv_feedback).setOnClickListener(this);
        findViewById(R.id.siv_clear_cache).setOnClickListener(this);
        findViewById(R.id.siv_build_info).setOnClickListener(this);
        View logoutButton = findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        logoutButton.setVisibility(AccountManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.siv_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.siv_clear_cache:
                StorageUtils.deleteRecursively(StorageUtils.getHttpCacheDir());
                Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_SHORT).show();
                break;
            case R.id.siv_build_info:
                startActivity(new Intent(this, BuildInfoActivity.class));
                break;
            case R.id.btn_logout:
                BroadcastUtils.logout(this);
                break;
        }
    }
}
