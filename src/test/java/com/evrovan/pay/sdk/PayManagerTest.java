package com.evrovan.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The pay SDK's refusals: the pay stand-in refusing a bad sign, and the SDK's own check of the fields. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Test
    public void aSignMadeWithTheWrongKeyIsRefusedByThePayServer() {
        Result result = pay(order("GBSDK0001"), "not-the-key");
        assertEquals(Constants.SDK_SOGOUPAY_ERROR, (int) result.status);
        assertEquals("SIGN_ERROR:sign mismatch", result.message);
    }

    @Test
    public void aMissingFieldIsRefusedByTheSdkWithItsParameterCode() {
        Map<String, String> order = order("GBSDK0002");
        order.remove("productName");
        Result result = pay(order, "stub-pay-secret");
        assertEquals(Constants.SDK_SOGOUPAY_PARAM_ERROR, (int) result.status);
        assertEquals("invalid productName", result.message);
    }

    private static Map<String, String> order(String orderId) {
        Map<String, String> order = new HashMap<>();
        order.put("version", "v1.0");
        order.put("pageUrl", "http://games.example/h5game/order/result?orderId=" + orderId);
        order.put("bgUrl", "http://games.example/h5game/order/notify");
        order.put("orderId", orderId);
        order.put("orderAmount", "6");
        order.put("orderTime", "20240101120000");
        order.put("productName", "元宝60");
        order.put("channelCode", "ALIPAY");
        order.put("appId", "1001");
        order.put("signType", "1");
        order.put("accessPlatform", "3");
        return order;
    }

    private static final class Result implements PayCallback {
        volatile Integer status;
        volatile String message;

        @Override
        public void onResult(int status, String message, Map extra) {
            this.message = message;
            this.status = status;
        }

        @Override
        public void showDialog() {
        }

        @Override
        public void dismissDialog() {
        }
    }

    /** Pays with the SDK signing the order with this key, and waits for the result on the main thread. */
    private static Result pay(Map<String, String> order, String key) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Result result = new Result();
        PayManager.getInstance(activity).payWithSogouPayOrder(activity, order, key, result);
        try {
            for (int i = 0; i < 400 && result.status == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                Thread.sleep(25);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertNotNull("a pay result", result.status);
        return result;
    }
}
