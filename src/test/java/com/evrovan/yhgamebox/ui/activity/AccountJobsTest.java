package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.loginOn;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.mainScreen;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.mineTab;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.requestCode;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.smsCode;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.startedFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.passportsdk.PassportTesting;
import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.pojo.DataInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** Logging in and out, and binding a phone, on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    /** The device's own account as the server keeps it. */
    private static Account serverAccount() {
        final AtomicReference<Account> account = new AtomicReference<>();
        GameApiClient.getInstance().getUserInfo(null, new NetworkSubscriber<DataInfo<Account>>() {
            @Override
            public void onNext(DataInfo<Account> dataInfo) {
                account.set(dataInfo.getDatas());
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        waitUntil("account from the server", () -> account.get() != null);
        return account.get();
    }

    @Test
    public void smsLoginSavesTheAccountAndTheMineTabShowsIt() {
        final View mine = mineTab(mainScreen());
        loginOn(startedFrom(() -> mine.findViewById(R.id.iv_login).performClick(), LoginActivity2.class), "13711110011");

        Account account = AccountManager.getInstance().getAccount();
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("4", account.getLoginType());
        assertEquals("13711110011", account.getTel());
        waitUntil("mine header", () -> "137****0011".equals(((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString()));
        assertEquals(View.GONE, mine.findViewById(R.id.iv_login).getVisibility());
        AccountManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("13711110011", AccountManager.getInstance().getAccount().getTel());
    }

    @Test
    public void aFirstQqSignInOnAFreshInstallLogsInWithTheSignInsName() {
        PassportTesting.freshProcess();
        System.setProperty("stub.signin.qq.installed", "true");
        System.setProperty("stub.signin.qq.openid", "qq-player-24");
        try {
            final View mine = mineTab(mainScreen());
            final LoginActivity2 login = startedFrom(() -> mine.findViewById(R.id.iv_login).performClick(), LoginActivity2.class);
            startedFrom(() -> login.findViewById(R.id.tv_login_qq).performClick(), QQAssistActivity.class);
            waitUntil("login", login::isFinishing);
            assertTrue(AccountManager.getInstance().isLoggedIn());
            assertEquals("1", AccountManager.getInstance().getAccount().getLoginType());
            waitUntil("mine header", () -> "QQ用户qq-player-24".equals(((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString()));
            assertEquals("https://account.passport.example/avatar/qq-player-24@qq.passport.example.png",
                    AccountManager.getInstance().getAccount().getHeadUrl());
        } finally {
            System.clearProperty("stub.signin.qq.installed");
            System.clearProperty("stub.signin.qq.openid");
        }
    }

    @Test
    public void logoutFromSettingsClearsTheAccountAndTheMineHeader() {
        loginOn(Robolectric.setupActivity(LoginActivity2.class), "13711110012");
        final View mine = mineTab(mainScreen());
        assertEquals("137****0012", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
        final SettingActivity settings = startedFrom(() -> mine.findViewById(R.id.siv_setting).performClick(), SettingActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        waitUntil("logout", settings::isFinishing);

        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("0", AccountManager.getInstance().getAccount().getLoginType());
        waitUntil("login button back", () -> mine.findViewById(R.id.iv_login).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginForAPaymentGoesOnToPayWithThePayInfo() {
        Bundle payInfo = new Bundle();
        payInfo.putString("orderAmount", "6");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity2.class)
                .putExtra("type", "bind").putExtra("payInfo", payInfo);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        loginOn(Robolectric.buildActivity(LoginActivity2.class, intent).setup().get(), "13711110014");

        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("6", pay.getBundleExtra("payInfo").getString("orderAmount"));
    }

    @Test
    public void anEmptyPhoneOrCodeShowsTheMessageAndSendsNothing() {
        LoginActivity2 login = Robolectric.setupActivity(LoginActivity2.class);
        login.findViewById(R.id.btn_get_code).performClick();
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("12711110015");
        login.findViewById(R.id.btn_get_code).performClick();
        assertEquals("手机号不合法！", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_phone)).setText("13711110015");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());

        waitUntil("idle", () -> true);
        assertNull(smsCode("12711110015"));
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void aPhoneIsBoundWithTheServersCodeOnlyAndCanBeUnbound() {
        // The device's account as a QQ login leaves it (loginType 1): phone logins (4) may not unbind.
        Account qqUser = serverAccount();
        qqUser.setLoginType("1");
        AccountManager.getInstance().saveAccount(qqUser);
        final UserActivity user = Robolectric.setupActivity(UserActivity.class);
        final BindPhoneActivity bind = startedFrom(() -> user.findViewById(R.id.siv_bind_phone).performClick(), BindPhoneActivity.class);
        String code = requestCode(bind, "13711110013");

        int toasts = ShadowToast.shownToastCount();
        ((EditText) bind.findViewById(R.id.et_code)).setText("000000".equals(code) ? "111111" : "000000");
        bind.findViewById(R.id.btn_bind).performClick();
        waitUntil("refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertFalse(bind.isFinishing());
        assertEquals("", serverAccount().getTel());

        ((EditText) bind.findViewById(R.id.et_code)).setText(code);
        bind.findViewById(R.id.btn_bind).performClick();
        waitUntil("bound", bind::isFinishing);
        assertEquals("13711110013", AccountManager.getInstance().getAccount().getTel());
        assertEquals("13711110013", serverAccount().getTel());

        final BindedActivity bound = startedFrom(() -> user.findViewById(R.id.siv_bind_phone).performClick(), BindedActivity.class);
        assertEquals("13711110013", ((TextView) bound.findViewById(R.id.tv_phone_num)).getText().toString());
        bound.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unbind).performClick();
        waitUntil("unbound", bound::isFinishing);
        assertEquals("", AccountManager.getInstance().getAccount().getTel());
        assertEquals("", serverAccount().getTel());
    }

    @Test
    public void bindingWithTheAgreementUntickedAsksForConsentAndBindsNothing() throws Exception {
        AccountManager.getInstance().saveAccount(serverAccount());
        final UserActivity user = Robolectric.setupActivity(UserActivity.class);
        final BindPhoneActivity bind = startedFrom(() -> user.findViewById(R.id.siv_bind_phone).performClick(), BindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.et_code)).setText(requestCode(bind, "13711110016"));
        bind.findViewById(R.id.iv_checkbox).performClick();

        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals("请先同意用户协议！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        waitUntil("idle", () -> true);
        assertFalse(bind.isFinishing());
        assertEquals("", serverAccount().getTel());
    }

    @Test
    public void aValidIdNumberClosesTheIdScreenWithTheSuccessToast() {
        final UserActivity user = Robolectric.setupActivity(UserActivity.class);
        final BindIdActivity bind = startedFrom(() -> user.findViewById(R.id.siv_bind_id).performClick(), BindIdActivity.class);
        ((EditText) bind.findViewById(R.id.et_input)).setText("11010519491231002");
        bind.findViewById(R.id.btn_ok).performClick();
        assertEquals("身份证号不合法！", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.et_input)).setText("11010519491231002X");
        bind.findViewById(R.id.btn_ok).performClick();
        assertTrue(bind.isFinishing());
        View toast = ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
        assertEquals("绑定成功", ((TextView) toast).getText().toString());
    }
}
