package com.evrovan.passportsdk;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.passportsdk.PassportTesting.CLIENT_ID;
import static com.evrovan.passportsdk.PassportTesting.CLIENT_SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.evrovan.passportsdk.PassportTesting.Result;
import com.evrovan.passportsdk.activity.FindPasswordActivity;
import com.evrovan.passportsdk.activity.LoginActivity;
import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.passportsdk.activity.RegistActivity;
import com.evrovan.passportsdk.activity.WebViewLoginActivity;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.view.PassportTextViewWithClean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Random;

import stubserver.StubServer;

/**
 * The passport SDK's jobs against the passport stand-in server: account login through the SDK's login page, the
 * refused logins, registration with the SMS code the server issued, and QQ login through the QQ sign-in stand-in.
 * Saved users are read back through UserInfoManager, i.e. through EncryptTool's native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportJobsTest {
    private Application app;
    private Activity host;

    @BeforeClass
    public static void servers() {
        StubServer.ensureRunning();
    }

    @Before
    public void freshProcess() {
        PassportTesting.freshProcess();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void noSignInAccount() {
        System.clearProperty("stub.signin.qq.installed");
        System.clearProperty("stub.signin.qq.openid");
    }

    @Test
    public void accountLoginOnTheLoginPageSavesTheUserAndLogoutClearsIt() {
        ILoginManager manager = LoginManagerFactory.getInstance(app)
                .createLoginManager(app, PassportTesting.userEntity(), ProviderType.SOGOU);
        Result login = new Result();
        LoginActivity page = demoLoginOnThePage(manager, login);

        JSONObject user = login.await("account login");
        assertEquals("13800138000@passport.example", user.optString("userid"));
        assertTrue(page.isFinishing());
        assertEquals(user.optString("sgid"), UserInfoManager.getInstance(app).loadUserInfo().getSgid());
        assertEquals("13800138000@passport.example", UserInfoManager.getInstance(app).loadUserInfo().getUserId());
        Result info = new Result();
        manager.getUserInfo(info);
        assertEquals("手机用户8000", info.await("user info").optString("uniqname"));

        manager.logout();
        Result after = new Result();
        manager.getUserInfo(after);
        assertEquals(Integer.valueOf(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT), after.errorCode);
        assertNull(UserInfoManager.getInstance(app).loadUserInfo().getUserId());
        assertNull(manager.getSgid());
    }

    @Test
    public void wrongPasswordAndEmptyAccountAreRefused() {
        PassportLoginManager manager = PassportLoginManager.getInstance(app, CLIENT_ID, CLIENT_SECRET);
        Result wrong = new Result();
        manager.login("13800138000", "not-the-password", null, null, wrong);
        waitUntil("server refuses", wrong::done);
        assertEquals(Integer.valueOf(PassportConstant.ERR_CODE_ACCOUNT_USERNAME_PWD_ERROR), wrong.errorCode);

        Result empty = new Result();
        manager.login("", "123456", null, null, empty);
        assertEquals(Integer.valueOf(PassportConstant.ERR_CODE_BAD_PARAMS), empty.errorCode);
        assertNull(PreferenceUtil.getUserinfo(app));
    }

    @Test
    public void afterThreeWrongPasswordsTheCaptchaImageLoadsAndTheRightCaptchaLogsIn() throws Exception {
        for (int i = 0; i < 3; i++) {
            Result wrong = new Result();
            PassportLoginManager.getInstance(app, CLIENT_ID, CLIENT_SECRET).login("13800138000", "not-the-password", null, null, wrong);
            waitUntil("server refuses", wrong::done);
        }
        Result login = new Result();
        LoginActivity page = demoLoginOnThePage(LoginManagerFactory.getInstance(app)
                .createLoginManager(app, PassportTesting.userEntity(), ProviderType.SOGOU), login);
        waitUntil("captcha image", () -> ShadowDialog.getLatestDialog() instanceof PassportDialogCheckCode
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(page, "passport_dialog_checkcode_iv"))).getDrawable() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        JSONObject captchas = new JSONObject(PassportTesting.get("https://account.passport.example/__stub/captcha"));
        String captcha = "";
        for (Iterator<String> tokens = captchas.keys(); tokens.hasNext(); ) {
            captcha = captchas.getString(tokens.next());
        }
        ((PassportTextViewWithClean) dialog.findViewById(ResourceUtil.getId(page, "passport_dialog_checkcode_et"))).setEditString(captcha);
        dialog.findViewById(ResourceUtil.getId(page, "passport_dialog_checkcode_commit")).performClick();
        assertEquals("13800138000@passport.example", login.await("login with the captcha").optString("userid"));
    }

    @Test
    public void registrationPageRegistersWithTheSmsCodeTheServerSent() throws Exception {
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        Result registered = new Result();
        RegistManager.getInstance(app, CLIENT_ID, CLIENT_SECRET).registOnUI(RegistManager.AccountType.PHONE, host, registered);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        RegistActivity page = Robolectric.buildActivity(RegistActivity.class, started).setup().get();
        this.<PassportTextViewWithClean>view(page, "passport_activity_regist_page_account_et").setEditString(phone);
        view(page, "passport_activity_regist_page_account_btn").performClick();
        waitUntil("code sent, password page shown",
                () -> view(page, "passport_activity_regist_page_psw").getVisibility() == View.VISIBLE);

        String code = new JSONObject(PassportTesting.get("https://account.passport.example/__stub/sms")).getString(phone);
        this.<PassportTextViewWithClean>view(page, "passport_activity_regist_page_psw_verifycode_et").setEditString(code);
        this.<PassportTextViewWithClean>view(page, "passport_activity_regist_page_psw_psw_et").setEditString("s3cret-pw");
        view(page, "passport_activity_regist_page_psw_accept_btn").performClick();

        assertEquals(phone + "@passport.example", registered.await("registration").optString("userid"));
        assertEquals(phone + "@passport.example", UserInfoManager.getInstance(app).loadUserInfo().getUserId());
        Result login = new Result();
        PassportLoginManager.getInstance(app, CLIENT_ID, CLIENT_SECRET).login(phone, "s3cret-pw", null, null, login);
        assertEquals(phone + "@passport.example", login.await("login as the new account").optString("userid"));
    }

    @Test
    public void qqLoginThroughTheSignInStandInSavesThePassportUser() {
        System.setProperty("stub.signin.qq.installed", "true");
        System.setProperty("stub.signin.qq.openid", "qq-player-7");
        ILoginManager manager = LoginManagerFactory.getInstance(app)
                .createLoginManager(app, PassportTesting.userEntity(), ProviderType.QQ);
        Result login = new Result();
        manager.login(host, null, login, true);
        Intent assist = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(QQAssistActivity.class.getName(), assist.getComponent().getClassName());
        Robolectric.buildActivity(QQAssistActivity.class, assist).setup();

        JSONObject user = login.await("QQ login");
        assertEquals("qq-player-7@qq.passport.example", user.optString("userid"));
        assertEquals("qq-player-7", manager.getThirdPartOpenId());
        assertEquals("qq-player-7@qq.passport.example", UserInfoManager.getInstance(app).loadUserInfo().getUserId());
        assertEquals(user.optString("sgid"), manager.getSgid());
    }

    @Test
    public void olderLoginPageShowsItsOwnAccountToastAndCancelClosesItAfterTheNewerPageWasCancelled() {
        LoginManagerFactory.getInstance(app).createLoginManager(app, PassportTesting.userEntity(), ProviderType.SOGOU)
                .login(host, null, new Result(), false);
        Intent started = shadowOf(host).getNextStartedActivity();
        LoginActivity older = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        LoginActivity newer = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        view(newer, "passport_activity_base_title_left_iv").performClick();
        assertTrue(newer.isFinishing());

        this.<PassportTextViewWithClean>view(older, "passport_activity_login_account_et").setEditString("   ");
        this.<PassportTextViewWithClean>view(older, "passport_activity_login_psw_et").setEditString("123456");
        view(older, "passport_activity_login_login_btn").performClick();
        assertEquals(older.getString(ResourceUtil.getStringId(older, "passport_string_account_not_correct")),
                this.<TextView>view(older, "passport_activity_base_toast_tv").getText().toString());
        view(older, "passport_activity_base_title_left_iv").performClick();
        assertTrue(older.isFinishing());
    }

    @Test
    public void registrationPageKeepsEachFieldAndItsStepAcrossRecreate() throws Exception {
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        RegistManager.getInstance(app, CLIENT_ID, CLIENT_SECRET).registOnUI(RegistManager.AccountType.PHONE, host, new Result());
        ActivityController<RegistActivity> page = Robolectric.buildActivity(RegistActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        this.<PassportTextViewWithClean>view(page.get(), "passport_activity_regist_page_account_et").setEditString(phone);
        view(page.get(), "passport_activity_regist_page_account_btn").performClick();
        waitUntil("code sent, password page shown",
                () -> view(page.get(), "passport_activity_regist_page_psw").getVisibility() == View.VISIBLE);
        this.<PassportTextViewWithClean>view(page.get(), "passport_activity_regist_page_psw_verifycode_et").setEditString("4321");
        this.<PassportTextViewWithClean>view(page.get(), "passport_activity_regist_page_psw_psw_et").setEditString("s3cret-pw");

        page.recreate();
        assertEquals(phone, this.<PassportTextViewWithClean>view(page.get(), "passport_activity_regist_page_account_et").getEditString());
        assertEquals("4321", this.<PassportTextViewWithClean>view(page.get(), "passport_activity_regist_page_psw_verifycode_et").getEditString());
        assertEquals("s3cret-pw", this.<PassportTextViewWithClean>view(page.get(), "passport_activity_regist_page_psw_psw_et").getEditString());
        assertEquals(View.VISIBLE, view(page.get(), "passport_activity_regist_page_psw").getVisibility());
    }

    @Test
    public void qqWapLoginSucceedsWhenTheDoneAddressCarriesUrlEncodedValues() {
        Result login = new Result();
        QQWapLoginManager.getInstance(app, "100000001", CLIENT_ID, CLIENT_SECRET).login(host, null, login, true);
        WebViewLoginActivity page = Robolectric.buildActivity(WebViewLoginActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = view(page, "login_webview");
        String avatar = "http://thirdqq.qlogo.cn/g?b=oidb&k=qq-player-7&s=100";
        String done = "https://account.passport.example/wap/connect/qq/done?sgid=sg-qq-7&userid=qq-player-7%40qq"
                + "&avatarLarge=" + URLEncoder.encode(avatar, StandardCharsets.UTF_8);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done));

        JSONObject user = login.await("QQ WAP login");
        assertEquals("qq-player-7@qq", user.optString("userid"));
        assertEquals(avatar, user.optString("large_avatar"));
        assertEquals("qq-player-7", PreferenceUtil.getThirdPartOpenId(app));
    }

    @Test
    public void findPasswordPageThatClosesOnItsReturnAddressButHasNoneStaysOpenAsItsPageLoads() {
        UserEntity entity = PassportTesting.userEntity();
        entity.setFindPasswordDestroyFlag(true);
        LoginManagerFactory.getInstance(app).createLoginManager(app, entity, ProviderType.SOGOU).login(host, null, new Result(), false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        view(login, "passport_activity_login_forget_btn").performClick();
        FindPasswordActivity page = Robolectric.buildActivity(FindPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        WebView web = view(page, "passport_activity_findpsw_page_webview_wv");

        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertFalse(page.isFinishing());
    }

    /** Opens the SDK's login page and logs in there as the demo account. */
    private LoginActivity demoLoginOnThePage(ILoginManager manager, Result login) {
        manager.login(host, null, login, false);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        this.<PassportTextViewWithClean>view(page, "passport_activity_login_account_et").setEditString("13800138000");
        this.<PassportTextViewWithClean>view(page, "passport_activity_login_psw_et").setEditString("123456");
        view(page, "passport_activity_login_login_btn").performClick();
        return page;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(ResourceUtil.getId(activity, name));
    }
}
