/*
 * Debug screen that shows build details and lets a tester swap the API host, copy device and
 * account ids to the clipboard, list push tokens and look up a downloaded game by name. onCreate
 * fills the read-only views once, from AppConstants, MobileIdUtils and the stored account. Every
 * later action runs from onClick. Changing the host writes the static base URL and then re-runs
 * the shared API client's init.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManagerDBController;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.utils.DateUtils;
import com.evrovan.yhgamebox.utils.DisplayUtils;
import com.evrovan.yhgamebox.utils.MobileIdUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.belnenix.client.core.MixPushClient;

import java.util.HashMap;
import java.util.Map;

public class BuildInfoActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "BuildInfoActivity";
    private ImageView backButton;
    private TextView titleView;
    private TextView buildTimeView;
    private TextView buildStatusView;
    private LinearLayout hostLayout;
    private EditText hostInput;
    private Button hostButton;
    private LinearLayout userMidLayout;
    private EditText userMidInput;
    private Button userMidButton;
    private LinearLayout gouzaiIdLayout;
    private EditText gouzaiIdInput;
    private Button gouzaiIdButton;
    private LinearLayout openIdLayout;
    private EditText openIdInput;
    private Button openIdButton;
    private Button pushTokenButton;
    private TextView channelView;
    private TextView pushTokenView;
    private LinearLayout findApkLayout;
    private EditText gameNameInput;
    private Button getApkNameButton;
    private TextView apkNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_info);

        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        buildStatusView = (TextView) findViewById(R.id.tv_build_status);
        buildTimeView = (TextView) findViewById(R.id.tv_build_time);
        hostLayout = (LinearLayout) findViewById(R.id.ll_host);
        hostInput = (EditText) findViewById(R.id.et_host);
        hostButton = (Button) findViewById(R.id.btn_host);
        userMidLayout = (LinearLayout) findViewById(R.id.ll_user_mid);
        userMidInput = (EditText) findViewById(R.id.et_user_mid);
        userMidButton = (Button) findViewById(R.id.btn_user_mid);
        gouzaiIdLayout = (LinearLayout) findViewById(R.id.ll_gouzai_id);
        gouzaiIdInput = (EditText) findViewById(R.id.et_gouzai_id);
        gouzaiIdButton = (Button) findViewById(R.id.btn_gouzai_id);
        openIdLayout = (LinearLayout) findViewById(R.id.ll_open_id);
        openIdInput = (EditText) findViewById(R.id.et_open_id);
        openIdButton = (Button) findViewById(R.id.btn_open_id);
        pushTokenButton = (Button) findViewById(R.id.btn_push_token);
        channelView = (TextView) findViewById(R.id.tv_channel);
        pushTokenView = (TextView) findViewById(R.id.tv_push_token);

        // Shows the host currently in use so it can be edited and applied again.
        hostInput.setText(AppConstants.baseUrl);
        userMidInput.setText(MobileIdUtils.getMobileId());
        channelView.setText("channel:"+ AppConstants.getChannel());
        Account account = AccountManager.getInstance().getAccount();

        // Without a stored account, the two id fields stay empty.
        if(account != null){
            gouzaiIdInput.setText(account.getGouzaiId());
            openIdInput.setText(account.getOpenid());
        }

        backButton.setOnClickListener(this);
        hostButton.setOnClickListener(this);
        userMidButton.setOnClickListener(this);
        gouzaiIdButton.setOnClickListener(this);
        openIdButton.setOnClickListener(this);
        pushTokenButton.setOnClickListener(this);



        // The build time is a fixed millisecond constant formatted by DateUtils, not a value read
        // from the package at run time.
        String time = "Build : " + DateUtils.formatDateTime(1530691851836L);
        buildTimeView.setText(time);

        // Whether the build is debug or release is decided at run time by
        // DisplayUtils.isDebuggable.
        String buildStatus = DisplayUtils.isDebuggable()?"Build status : debug":"Build status : " +
                "release";
        buildStatusView.setText(buildStatus);

        // These views are looked up after the others; findApkLayout is stored but not used again
        // on this screen.
        findApkLayout = (LinearLayout)findViewById(R.id.ll_find_apk_name);
        gameNameInput = (EditText)findViewById(R.id.et_game_name);
        getApkNameButton = (Button)findViewById(R.id.btn_get_apk_name);
        apkNameView = (TextView)findViewById(R.id.tv_apk_name);
        getApkNameButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clipboard service is fetched on every click, including clicks that don't use it.
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_host:
                //应用host
                AppConstants.baseUrl = hostInput.getText().toString().trim();
                GameApiClient.getInstance().init();
                ToastUtils.makeToast(this, "HOST 应用成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_user_mid:
                // setText puts plain text on the clipboard; the second trim has no further effect.
                cm.setText(userMidInput.getText().toString().trim().trim());
                ToastUtils.makeToast(this, "设备id 已经拷贝至剪贴板", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_gouzai_id:
                cm.setText(gouzaiIdInput.getText().toString().trim().trim());
                ToastUtils.makeToast(this, "狗仔id 已经拷贝至剪贴板", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_open_id:
                cm.setText(openIdInput.getText().toString().trim().trim());
                ToastUtils.makeToast(this, "open id 已经拷贝至剪贴板", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_get_apk_name://获取游戏apk包名
                String gameName = gameNameInput.getText().toString();
                // Empty names are rejected before the database lookup.
                if(!TextUtils.isEmpty(gameName)){
                    // Looks up the download task by the typed name; on a match its getGameName
                    // value is shown, and otherwise a not-found toast appears.
                    TaskModel task = TasksManagerDBController.queryByName(gameName);
                    if(task !=null ){
                        apkNameView.setText(task.getGameName());
                    }else{
                        ToastUtils.makeToast(this, "没有找到该游戏", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    ToastUtils.makeToast(this, "游戏名称为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_push_token:
                showPushTokens();  //展示push channel
                break;
        }
    }

    private void showPushTokens() {
        // MixPushClient returns a map from push platform to token.
        HashMap<String, String> tokens = MixPushClient.platformsToken(this);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry: tokens.entrySet() ) {
            // Platforms without a token are skipped, so the view lists one "platform:token" line
            // for each platform that has a token; if none has one, the view is set to empty text.
            if(!TextUtils.isEmpty(entry.getValue())){
                sb.append(entry.getKey()+":"+entry.getValue()+"\n");
            }
        }

        pushTokenView.setText(sb.toString());
    }
}
