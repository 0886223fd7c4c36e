package com.rensatia.sharelib.ui;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrovan.passportsdk.PassportTesting;
import com.evrovan.passportsdk.activity.QQShareAssistActivity;
import com.evrovan.passportsdk.activity.WXEntryActivity;
import com.evrovan.passportsdk.activity.WeiboShareAssistActivity;
import com.evrovan.plus.SogouPlus;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;
import com.evrovan.yhgamebox.ui.web.defaultCore.WebDefaultCoreJSInterface;
import com.evrovan.yhgamebox.ui.web.defaultCore.WebGameDefaultWebViewActivity;
import com.rensatia.sharelib.core.ShareDialogLauncher;
import com.rensatia.sharelib.core.ShareHelper;
import com.rensatia.sharelib.model.IShareSource;
import com.rensatia.sharelib.model.ShareType;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * Sharing a game where the app offers it (the game page's share bridge, the in-game menu) through the share dialog,
 * the passport SDK's share managers and the QQ / WeChat / Weibo stand-ins, with the result broadcast as a ShareEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private static final String[] SIGN_IN = {"stub.signin.qq.installed", "stub.signin.qq.openid",
            "stub.signin.wechat.installed", "stub.signin.wechat.openid", "stub.signin.weibo.installed", "stub.signin.weibo.uid"};

    private Application app;
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void servers() {
        StubServer.ensureRunning();
    }

    @Before
    public void freshProcess() {
        PassportTesting.freshProcess();
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(ShareHelper.parseShareEvent(intent).toString());
            }
        }, new IntentFilter(ShareHelper.ACTION_SEND_SHARE_EVENT));
    }

    @After
    public void noSignInAccounts() {
        for (String name : SIGN_IN) {
            System.clearProperty(name);
        }
    }

    @Test
    public void qzoneShareFromTheGamePageSendsTheGameToQqAndReportsSuccess() throws Exception {
        signIn("qq", "qq-fan");
        GameInfo info = detail("102");
        WebGameDefaultWebViewActivity game = playing(info);
        WebView webView = game.findViewById(R.id.game_web_view);
        WebDefaultCoreJSInterface page = (WebDefaultCoreJSInterface) shadowOf(webView).getJavascriptInterface("local_obj");
        page.share("{\"score\":10}", "onShared");
        Intent dialogIntent = shadowOf(game).getNextStartedActivity();

        DialogActivity dialog = choose(dialogIntent, "QQ\u7a7a\u95f4");
        Intent assist = shadowOf(dialog).getNextStartedActivity();
        assertEquals(QQShareAssistActivity.class.getName(), assist.getComponent().getClassName());
        Robolectric.buildActivity(QQShareAssistActivity.class, assist).setup();
        waitUntil("share result", () -> !events.isEmpty());

        Bundle sent = Tencent.lastShareParams;
        assertEquals(info.getName(), sent.getString("title"));
        assertEquals(info.getShortDescription(), sent.getString("summary"));
        String url = source(dialogIntent).getShareUrlSS(ShareType.QZone);
        assertTrue(url, url.contains("thirdshareattach="));
        assertEquals(url, sent.getString("targetUrl"));
        assertEquals(info.getIconImg(), sent.getStringArrayList("imageUrl").get(0));
        assertEvent(100, "QZone");
        String callback = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(callback, callback.startsWith("onShared('") && callback.contains("\"code\":100"));
    }

    @Test
    public void cancelledPageShareLeavesNoCallbackForTheMenusNextShare() throws Exception {
        signIn("qq", "qq-fan");
        WebGameDefaultWebViewActivity game = playing(detail("102"));
        WebView webView = game.findViewById(R.id.game_web_view);
        ((WebDefaultCoreJSInterface) shadowOf(webView).getJavascriptInterface("local_obj")).share("{\"score\":10}", "onShared");
        choose(shadowOf(game).getNextStartedActivity(), "\u53d6\u6d88");

        game.findViewById(R.id.imageview).performClick();
        game.findViewById(R.id.btn_share).performClick();
        DialogActivity dialog = choose(shadowOf(game).getNextStartedActivity(), "QQ\u7a7a\u95f4");
        Robolectric.buildActivity(QQShareAssistActivity.class, shadowOf(dialog).getNextStartedActivity()).setup();
        waitUntil("share result", () -> !events.isEmpty());
        assertEvent(100, "QZone");
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void momentsShareFromTheGameMenuSendsTheWebpageWithTheGamesThumbnail() throws Exception {
        signIn("wechat", "wx-fan");
        GameInfo info = detail("103");
        WebGameDefaultWebViewActivity game = playing(info);
        game.findViewById(R.id.imageview).performClick();
        game.findViewById(R.id.btn_share).performClick();
        Intent dialogIntent = shadowOf(game).getNextStartedActivity();

        choose(dialogIntent, "\u670b\u53cb\u5708");
        byte[] icon;
        try (InputStream in = new URL(info.getIconImg()).openStream()) {
            icon = in.readAllBytes();
        }
        assertArrayEquals(icon, Files.readAllBytes(new File(app.getCacheDir(), "share_thumb").toPath()));
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evrovan.yhgamebox.wxapi.WXEntryActivity", reply.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
        waitUntil("share result", () -> !events.isEmpty());

        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXApiStandIn.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertEquals(info.getName(), sent.message.title);
        assertEquals(info.getShortDescription(), sent.message.description);
        assertEquals(source(dialogIntent).getShareUrlSS(ShareType.Moments), ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertTrue(sent.message.thumbData.length > 0);
        assertEvent(100, "Moments");
    }

    @Test
    public void weiboShareFromTheDialogSendsTheGamesPage() throws Exception {
        signIn("weibo", "wb-fan");
        GameInfo info = detail("101");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialogLauncher.startShareDialog(host, info);
        Intent dialogIntent = shadowOf(host).getNextStartedActivity();

        DialogActivity dialog = choose(dialogIntent, "\u65b0\u6d6a\u5fae\u535a");
        Intent assist = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(WeiboShareAssistActivity.class.getName(), assist.getComponent().getClassName());
        Robolectric.buildActivity(WeiboShareAssistActivity.class, assist).setup();
        waitUntil("share result", () -> !events.isEmpty());

        SendMultiMessageToWeiboRequest sent = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
        assertEquals(info.getName(), sent.multiMessage.textObject.text);
        WebpageObject page = (WebpageObject) sent.multiMessage.mediaObject;
        assertEquals(source(dialogIntent).getShareUrlSS(ShareType.Weibo), page.actionUrl);
        assertEquals(info.getName(), page.title);
        assertEquals(info.getShortDescription(), page.description);
        assertNotNull(sent.multiMessage.imageObject);
        assertEvent(100, "Weibo");
    }

    @Test
    public void qqNotInstalledShowsItsMessageAndSharesNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialogLauncher.startShareDialog(host, detail("101"));

        DialogActivity dialog = choose(shadowOf(host).getNextStartedActivity(), "QQ\u597d\u53cb");
        assertEquals(app.getString(com.rensatia.sharelib.R.string.qq_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(events.isEmpty());
    }

    @Test
    public void backWhileTheThumbnailLoadsEndsTheShareAndStartsNoPlatform() {
        signIn("qq", "qq-fan");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialogLauncher.startShareDialog(host, detail("101"));
        List<String> ended = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended.add(intent.getAction());
            }
        }, new IntentFilter(ShareHelper.ACTION_SHARE_ENDED));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup panel = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        panel.getChildAt(1).performClick();
        dialog.onBackPressed();

        waitUntil("share ended", () -> !ended.isEmpty());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(events.isEmpty());
    }

    private static void signIn(String platform, String account) {
        System.setProperty("stub.signin." + platform + ".installed", "true");
        System.setProperty("stub.signin." + platform + "." + (platform.equals("weibo") ? "uid" : "openid"), account);
    }

    /** The game playing in the default web core, resumed (which starts the analytics the share SDK needs). */
    private static WebGameDefaultWebViewActivity playing(GameInfo info) {
        Intent intent = new Intent().putExtra("from", "test").putExtra("gameinfo", info);
        WebGameDefaultWebViewActivity game = Robolectric.buildActivity(WebGameDefaultWebViewActivity.class, intent).setup().get();
        waitUntil("analytics started", SogouPlus::hasInitialized);
        return game;
    }

    /** Opens the dialog the app started and taps one platform; the dialog fetches the thumbnail, shares and closes. */
    private DialogActivity choose(Intent dialogIntent, String label) {
        assertEquals(DialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        SogouPlus.onResume(app);
        waitUntil("analytics started", SogouPlus::hasInitialized);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
        ViewGroup panel = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < panel.getChildCount(); i++) {
            View button = panel.getChildAt(i);
            if (label.equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        waitUntil("dialog shared and closed", dialog::isFinishing);
        return dialog;
    }

    private static IShareSource source(Intent dialogIntent) {
        return (IShareSource) dialogIntent.getSerializableExtra(ShareDialogLauncher.EXTRA_SHARE_BUNDLE);
    }

    private void assertEvent(int code, String type) throws Exception {
        assertEquals(1, events.size());
        JSONObject event = new JSONObject(events.get(0));
        assertEquals(code, event.getInt("code"));
        assertEquals(type, event.getString("type"));
    }

    private static GameInfo detail(String id) {
        AtomicReference<DataInfo<GameInfo>> result = new AtomicReference<>();
        GameApiClient.getInstance().getGameDetail((RxFragment) null, id, new NetworkSubscriber<DataInfo<GameInfo>>() {
            @Override
            public void onNext(DataInfo<GameInfo> info) {
                result.set(info);
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        waitUntil("game detail", () -> result.get() != null);
        return result.get().getDatas();
    }
}
