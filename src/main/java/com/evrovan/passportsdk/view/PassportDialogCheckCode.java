/*
 * A modal dialog that asks the user to type the code shown in a fetched image before one of two
 * requests goes out. Which request is set by the constructor used: mode 0 sends an SMS code
 * through RegistManager, and mode 1 logs in through PassportLoginManager with the stored account
 * and password. onCreate inflates the layout, builds the fade animations before setListeners
 * attaches listeners to them, and then fetches the first image by clicking the change button in
 * code. On submit, the result goes to responseListener and the dialog is cancelled, except for
 * error code 20221. That code keeps the dialog open and shows the message in an in-dialog toast,
 * which toastHandler fades out 3 s after the last message.
 */
package com.evrovan.passportsdk.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.RegistManager;
import com.evrovan.passportsdk.activity.BaseActivity;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.util.AnimationUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.ViewUtil;

import org.json.JSONObject;

public class PassportDialogCheckCode extends Dialog implements View.OnClickListener {

    private String appId;
    private String appKey;
    private String account;
    private String password;
    /**
     * Passed both to the image request in refreshCode and to the submit request in onClick.
     */
    private String checkCodeToken;
    /**
     * Receives the final outcome of a submit; it is not called when the error code is 20221.
     */
    private IResponseUIListener responseListener;
    private AnimationUtil showAnimation;
    private AnimationUtil hideAnimation;
    /**
     * Supplies the loading indicator: each request shows it and hides it in both the success and
     * the failure callback.
     */
    private BaseActivity activity;

    private PassportTextViewWithClean checkCodeInput;
    private ImageView codeImage;
    private TextView changeButton;
    private TextView commitButton;
    private TextView cancelButton;
    private RelativeLayout toastLayout;
    private TextView toastText;
    /**
     * 两钟模式
     * 0：短信验证码
     * 1：登录验证码
     */
    private int mode = -1;

    /**
     * Handler() with no looper argument binds to the looper of the thread that builds the dialog;
     * message 1 is the delayed hide queued by setToastTv, and other values are ignored.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideToast();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * SMS-code mode: password stays null and phoneNum becomes the account the code is sent to.
     */
    public PassportDialogCheckCode(BaseActivity context, String appId, String appKey, String phoneNum, String token, IResponseUIListener listener) {
        super(context);
        this.activity = context;
        this.appId = appId;
        this.appKey = appKey;
        this.account = phoneNum;
        this.checkCodeToken = token;
        this.responseListener = listener;
        mode = 0;
    }

    /**
     * Login mode: the ticket is kept as checkCodeToken and later sent with the typed code and
     * credentials.
     */
    public PassportDialogCheckCode(BaseActivity context, String appId, String appKey, String account, String password, String ticket, IResponseUIListener listener) {
        super(context);
        this.activity = context;
        this.appId = appId;
        this.appKey = appKey;
        this.account = account;
        this.password = password;
        this.checkCodeToken = ticket;
        this.responseListener = listener;
        mode = 1;
    }

    /**
     * Ids are looked up by resource name through ResourceUtil, so this must run after
     * setContentView in onCreate, or every lookup finds nothing.
     */
    private void initViews() {
        toastLayout = (RelativeLayout) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_toast"));
        checkCodeInput = (PassportTextViewWithClean) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_et"));
        codeImage = (ImageView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_iv"));
        changeButton = (TextView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_change_tv"));
        commitButton = (TextView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_commit"));
        cancelButton = (TextView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_cancel"));
        toastText = (TextView) super.findViewById(ResourceUtil.getId(getContext(), "passport_dialog_checkcode_toast_tv"));
    }

    private void setListeners() {
        changeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        codeImage.setOnClickListener(this);

        // Starts disabled; the ViewUtil watcher attached at the end of this method is given
        // commitButton as its target view.
        commitButton.setEnabled(false);

        // The toast layout becomes visible as the fade-in starts and becomes invisible only when
        // the fade-out ends.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                toastLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toastLayout.setVisibility(View.INVISIBLE);
            }
        });

        checkCodeInput.addTextChangedListener(
                ViewUtil.getNewEditTextListener(checkCodeInput.getEditText(), new EditText[]{checkCodeInput.getEditText()}, new TextView[]{commitButton}, 0));
    }


    /**
     * On failure the loading indicator is hidden and the image already shown is kept; a null
     * success result also leaves it unchanged.
     */
    private void refreshCode() {
        activity.showLoading();
        PassportLoginManager.getInstance(getContext(), appId, appKey).getCheckCode(checkCodeToken, new ImageDownloaderListener() {
            @Override
            public void onSucc(Object obj) {
                activity.hideLoading();
                if (obj != null) {
                    Bitmap bitmap = (Bitmap) obj;
                    codeImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                activity.hideLoading();
            }
        });
    }


    /**
     * Both fades last 1000 ms; with the hide queued 3000 ms after a show, the toast is fully
     * opaque from 1 s to 3 s, then fades out by 4 s.
     */
    private void initAnimations() {
        showAnimation = new AnimationUtil();
        showAnimation.setAlpha(0f, 1f);
        showAnimation.setDuration(1000);
        hideAnimation = new AnimationUtil();
        hideAnimation.setAlpha(1f, 0f);
        hideAnimation.setDuration(1000);
    }


    private void hideToast() {
        toastLayout.setAnimation(hideAnimation);
        toastLayout.startAnimation(hideAnimation);
    }

    private void showToast() {
        toastLayout.setAnimation(showAnimation);
        toastLayout.startAnimation(showAnimation);
    }


    /**
     * Valid only after onCreate has run, since checkCodeInput is assigned there.
     */
    public EditText getEditText() {
        return checkCodeInput.getEditText();
    }

    @Override
    public void onClick(View v) {
        // Tapping the "change" text or the image itself both load a new image.
        if (v.getId() == ResourceUtil.getId(getContext(), "passport_dialog_checkcode_change_tv")
                || v.getId() == ResourceUtil.getId(getContext(), "passport_dialog_checkcode_iv")) {
            refreshCode();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "passport_dialog_checkcode_commit")) { // 确定
            activity.showLoading();
            if (mode == 1) {
                PassportLoginManager.getInstance(getContext(), appId, appKey).login(account, password, checkCodeInput.getEditString(), checkCodeToken, new IResponseUIListener() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        activity.hideLoading();
                        responseListener.onSuccess(object);
                        cancel();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        activity.hideLoading();
                        // Code 20221 keeps the dialog open so the user can retry, showing the
                        // server message in the toast; any other code ends the dialog.
                        if (errorCode == 20221) {
                            setToastTv(errorMsg + "");
                        } else {
                            responseListener.onFail(errorCode, errorMsg);
                            cancel();
                        }
                    }
                });
            } else if (mode == 0) {
                RegistManager.getInstance(getContext(), appId, appKey).sendSmsCode(RegistManager.AccountType.PHONE, account, checkCodeInput.getEditString(), checkCodeToken, new IResponseUIListener() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        activity.hideLoading();
                        responseListener.onSuccess(object);
                        cancel();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        activity.hideLoading();
                        if (errorCode == 20221) {
                            setToastTv(errorMsg + "");
                        } else {
                            responseListener.onFail(errorCode, errorMsg);
                            cancel();
                        }
                    }
                });

            }


        } else if (v.getId() == ResourceUtil.getId(getContext(), "passport_dialog_checkcode_cancel")) {
            // Cancel also hides the loading indicator in case a request is still pending.
            cancel();
            activity.hideLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(ResourceUtil.getLayoutId(getContext(), "passport_dialog_checkcode"));

        initViews();
        initAnimations();
        setListeners();
        // Routes through onClick to refreshCode, so the first image is requested as soon as the
        // dialog is created.
        changeButton.performClick();
    }

    /**
     * Each call removes any pending hide message and queues its own.
     */
    public void setToastTv(String text) {
        toastText.setText(text);
        showToast();
        toastHandler.removeMessages(1);
        // For example, calls at 0 s and 2 s leave one hide, at 5 s.
        toastHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * 弹出验证码窗口
     *
     * @param account
     */
    public void showDialog(String account) {
        // On the first call, show() runs onCreate, which also requests an image through
        // performClick.
        this.account = account;
        refreshCode();
        show();
        // Cleared after show() because checkCodeInput only exists once onCreate has run.
        checkCodeInput.setEditString("");
    }


}
