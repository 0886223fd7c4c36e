package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.utils.JsBridgeUtils;
import com.evrovan.yhgamebox.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * Paying from a game page's pay call: PayActivity makes the order on the API stand-in, the pay SDK gets the pay
 * order from the pay stand-in, the billing stand-ins answer (cancelled, or paid when a test sets them so) and
 * PayActivity reports the outcome as a pingback.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Test
    public void aPayCallWhileLoggedOutOpensLoginToBindThenPayWithTheSameOrder() {
        payCall("13900000101", "元宝60");
        Intent login = started(LoginActivity2.class);
        assertEquals("bind", login.getStringExtra("type"));

        logIn(Robolectric.buildActivity(LoginActivity2.class, login).setup().get(), "13900000101");
        Bundle payInfo = started(PayActivity.class).getBundleExtra("payInfo");
        assertEquals("102", ((GameInfo) payInfo.getSerializable("gameInfo")).getId());
        assertEquals("6", payInfo.getString("orderAmount"));
        assertEquals("元宝60", payInfo.getString("productName"));
        assertEquals("t-13900000101", payInfo.getString("thirdOrderId"));
    }

    @Test
    public void alipayIsCancelledByBillingAndPayReportsTheFailure() {
        PayActivity pay = payScreen("13900000102", "元宝60-支付宝");
        assertEquals("仙侠奇缘", ((TextView) pay.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals("6元", ((TextView) pay.findViewById(R.id.tv_amount)).getText().toString());
        pay.findViewById(R.id.ll_ali_pay).performClick();
        waitUntil("pay result", pay::isFinishing);

        assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
        JsonObject order = payOrder("元宝60-支付宝");
        assertEquals("ALIPAY", order.get("channelCode").getAsString());
        assertEquals("6", order.get("orderAmount").getAsString());
        assertEquals("unpaid", order.get("status").getAsString());
        assertTrue(page(order.get("pageUrl").getAsString()).contains("t-13900000102"));
        Map<String, String> pingback = pingback("payFail", "元宝60-支付宝");
        assertEquals("取消支付！", pingback.get("reason"));
        assertEquals("ALIPAY", pingback.get("payType"));
    }

    @Test
    public void wechatPayIsCancelledInWechatAndItsReplyReachesPayThroughTheEntryActivity() {
        System.setProperty("stub.signin.wechat.installed", "true");
        try {
            PayActivity pay = payScreen("13900000103", "元宝60-微信");
            pay.findViewById(R.id.ll_weixin_pay).performClick();
            Intent reply = started(WXPayEntryActivity.class);
            JsonObject order = payOrder("元宝60-微信");
            assertEquals(order.getAsJsonObject("orderInfo").get("prepayid").getAsString(),
                    ((PayReq) WXApiStandIn.lastRequest).prepayId);

            Robolectric.buildActivity(WXPayEntryActivity.class, reply).setup();
            waitUntil("pay result", pay::isFinishing);
            assertEquals("取消支付！", ShadowToast.getTextOfLatestToast());
            Map<String, String> pingback = pingback("payFail", "元宝60-微信");
            assertEquals("取消支付！", pingback.get("reason"));
            assertEquals("WECHAT", pingback.get("payType"));
        } finally {
            System.clearProperty("stub.signin.wechat.installed");
        }
    }

    @Test
    public void withBillingSetToPaidPayReportsSuccess() throws Exception {
        Field paid = PayTask.class.getDeclaredField("paidForTests");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            PayActivity pay = payScreen("13900000104", "元宝60-成功");
            pay.findViewById(R.id.ll_ali_pay).performClick();
            waitUntil("pay result", pay::isFinishing);
            assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
            assertEquals("6", pingback("paySucess", "元宝60-成功").get("costmoney"));
        } finally {
            paid.set(null, false);
        }
    }

    /** The pay call of game 102's page (6 yuan), as its JS bridge makes it. */
    private static void payCall(String phone, String product) {
        Activity page = Robolectric.setupActivity(Activity.class);
        GameInfo game = new GameInfo();
        game.setId("102");
        game.setName("仙侠奇缘");
        WebView webView = new WebView(page);
        webView.setTag(game);
        JsBridgeUtils.startPayFromWebView(page, webView, "6", product, "t-" + phone, null);
    }

    /** Logs in by SMS code, then makes the page's pay call and opens the PayActivity it asks for. */
    private static PayActivity payScreen(String phone, String product) {
        logIn(Robolectric.setupActivity(LoginActivity2.class), phone);
        payCall(phone, product);
        return Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup().get();
    }

    private static void logIn(final LoginActivity2 login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        waitUntil("sms code", () -> !login.findViewById(R.id.btn_get_code).isEnabled());
        String code = json("http://games.example/__stub/sms").getAsJsonObject().get(phone).getAsString();
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", login::isFinishing);
    }

    /** The next activity asked for of this type (others asked for before it are passed over). */
    private static Intent started(final Class<? extends Activity> type) {
        final AtomicReference<Intent> found = new AtomicReference<>();
        waitUntil(type.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The order the pay stand-in keeps for this product. */
    private static JsonObject payOrder(String product) {
        for (JsonElement order : json("https://cash.example/__stub/orders").getAsJsonArray()) {
            if (product.equals(order.getAsJsonObject().get("productName").getAsString())) {
                return order.getAsJsonObject();
            }
        }
        throw new AssertionError("no pay order for " + product);
    }

    /** The pingback of this event for this product, once the stand-in has recorded it. */
    private static Map<String, String> pingback(final String event, final String product) {
        final AtomicReference<Map<String, String>> found = new AtomicReference<>();
        waitUntil(event + " pingback", () -> {
            for (JsonElement query : json("http://pb.pingback.example/__stub/pingbacks").getAsJsonArray()) {
                Map<String, String> params = new HashMap<>();
                for (String pair : query.getAsString().split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                if (event.equals(params.get("eventtype")) && product.equals(params.get("productName"))) {
                    found.set(params);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    private static JsonElement json(String url) {
        return new JsonParser().parse(page(url));
    }

    private static String page(String url) {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

}
