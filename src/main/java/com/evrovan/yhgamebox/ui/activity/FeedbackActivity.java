/*
 * Collects a feedback message and a contact field, optionally tied to the game passed in the
 * intent, and submits them to the server. The draft is kept in preferences: fillCachedInput
 * restores it on create, saveDraft stores it on back and on a failed submit, and clearDraft
 * empties it after a successful submit. On submit the activity finishes as soon as the request is
 * sent, without waiting for the response.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.utils.PreferenceUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;

/**
 * 问题反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView submitButton;
    private EditText contentInput;
    private EditText contactInput;
    /**
     * Null when the activity is started without the "gameinfo" extra; onClick then sends a default
     * name and an empty id.
     */
    private GameInfo game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        //intent 中带有 gameinfo 时记录对应的游戏
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("gameinfo")) {
            this.game = (GameInfo) intent.getSerializableExtra("gameinfo");
        }
        backButton = (ImageView) findViewById(R.id.iv_back);
        submitButton = (TextView) findViewById(R.id.tv_submmit);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contactInput = (EditText) findViewById(R.id.phone_or_email);
        contentInput = (EditText) findViewById(R.id.feedback_content);
        // This must run after the views are looked up, because it writes into the inputs and the
        // submit button.
        fillCachedInput();
    }

    /**
     * Restores the saved draft with the cursor placed at the end of each field. The submit button
     * is enabled only when saved content exists; otherwise it keeps the state set by the layout.
     */
    protected void fillCachedInput() {
        String cachedContent = PreferenceUtils.getString("feedback_content", "");
        String cachedContact = PreferenceUtils.getString("feedback_contact", "");

        if (!TextUtils.isEmpty(cachedContent)) {
            contentInput.setText(cachedContent);
            contentInput.setSelection(contentInput.getText().length(), contentInput.getText().length());
            submitButton.setEnabled(true);
        }

        if (!TextUtils.isEmpty(cachedContact)) {
            contactInput.setText(cachedContact);
            contactInput.setSelection(contactInput.getText().length(), contactInput.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_back:
                    saveDraft();
                    finish();
                    break;

                case R.id.tv_submmit:
                    // The two checks give different messages: "" fails the first one, while "   "
                    // passes it and fails the trimmed check.
                    if (TextUtils.isEmpty(contentInput.getText().toString())) {
                        ToastUtils.makeToast(getApplicationContext(), "说点什么吧", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                        ToastUtils.makeToast(getApplicationContext(), "请输入有效内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // When offline the screen stays open and no draft is saved, so the typed
                        // text is still in place.
                        if (!NetStatusReceiver.isConnected()) {
                            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
                            return;
                        }

                        String gamename = "from setting feedback without game info";
                        String gameid = "";
                        if (game != null) { //无游戏信息时使用默认值
                            gamename = game.getName();
                            gameid = game.getId();
                        }
                        // The untrimmed content is sent. finish() follows at once, so the result
                        // toasts appear after the screen has closed.
                        submitFeedback(contentInput.getText().toString(), contactInput.getText().toString(), gamename, gameid);
                        finish();
                    }
                    break;
            }
        }
    }

    private void submitFeedback(String content, String contactInfo, String gamename, String gameid) {
        GameApiClient.getInstance().submitFeedback(content, contactInfo, gamename, gameid, new NetworkSubscriber() {
            @Override
            public void onNext(Object o) {
                // The response body is not inspected; any onNext counts as success and clears the
                // draft.
                handleSubmitResult((DataInfo<Void>) o);
            }

            @Override
            public void onError(Throwable e) {
                // Saving on failure lets the next visit to this screen restore the text that
                // failed to send.
                saveDraft();
                Toast.makeText(FeedbackActivity.this, "反馈失败!请稍后重试",Toast.LENGTH_SHORT).show();
            }

            public void handleSubmitResult(DataInfo<Void> datainfo) {
                clearDraft();
                Toast.makeText(FeedbackActivity.this, "反馈成功!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Empty fields are saved as empty strings, overwriting any earlier draft; fillCachedInput then
     * skips them.
     */
    public void saveDraft() {
        if (contentInput != null) {
            PreferenceUtils.putString("feedback_content", contentInput.getText().toString());
        }
        if (contactInput != null) {
            PreferenceUtils.putString("feedback_contact", contactInput.getText().toString());
        }
    }

    /**
     * Empty strings are what fillCachedInput treats as no draft, so the next visit opens with
     * blank inputs.
     */
    public void clearDraft() {
        PreferenceUtils.putString("feedback_content", "");
        PreferenceUtils.putString("feedback_contact", "");
    }

}
