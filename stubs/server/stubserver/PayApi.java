package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the pay server of the pay SDK com.evrovan.pay.sdk (POST form to https://cash.example/api/pay/sdk,
 * or http://test.cash.example/api/pay/sdk). It checks the fields the SDK sends (all required and non-blank,
 * signType 0 or 1, a known appId, channelCode ALIPAY or WECHAT) and the sign: the fields other than sign, sorted,
 * "k=v" joined by '&', the app's pay key appended (data/games.json "pay"), MD5 for signType 0, else SHA-1,
 * lowercase hex. Success: {"status":"SUCCESS","data":{agencyCode, orderId, orderInfo}}, orderInfo an Alipay order
 * string for ALIPAY or WeChat's pay request fields {appid, partnerid, prepayid, package, noncestr, timestamp, sign}
 * for WECHAT. Refusals: {"status": PARAM_ERROR | APP_ERROR | SIGN_ERROR, "message"}. Nothing is ever paid here:
 * the billing stand-ins answer unpaid, so orders stay "unpaid" and bgUrl is never called.
 * Orders are kept in memory by orderId; a repeated orderId is answered with the order already made.
 * For tests and people: GET /__stub/orders lists the orders with the fields they were made from.
 */
public class PayApi implements StubServer.Route {
    private static final List<String> REQUIRED = List.of("version", "pageUrl", "bgUrl", "orderId", "orderAmount",
            "orderTime", "productName", "channelCode", "appId", "signType", "accessPlatform", "sign");
    private static final String WECHAT_APPID = "wxstubpay0000001";
    private static final String WECHAT_PARTNER = "1900000001";
    private static final String ALIPAY_PARTNER = "2088000000000001";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> appKeys = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private int nextTrade = 1;

    public PayApi(File dir) throws IOException {
        String json = new String(Files.readAllBytes(new File(dir, "games.json").toPath()), StandardCharsets.UTF_8);
        JsonObject pay = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("pay");
        appKeys.put(pay.get("appId").getAsString(), pay.get("key").getAsString());
    }

    @Override
    public synchronized void handle(StubServer.Request r) throws IOException {
        if (r.path.equals("/__stub/orders")) {
            r.sendJson(gson.toJson(orders.values()));
        } else if (!r.path.equals("/api/pay/sdk")) {
            r.send(404, "text/plain", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
        } else if (!r.method.equals("POST")) {
            r.send(405, "text/plain", new byte[0]);
        } else {
            r.sendJson(gson.toJson(order(r.params)));
        }
    }

    private JsonObject order(Map<String, String> params) {
        for (String name : REQUIRED) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                return refusal("PARAM_ERROR", "missing " + name);
            }
        }
        String signType = params.get("signType");
        String channel = params.get("channelCode");
        if (!signType.equals("0") && !signType.equals("1")) {
            return refusal("PARAM_ERROR", "invalid signType");
        }
        if (!channel.equals("ALIPAY") && !channel.equals("WECHAT")) {
            return refusal("PARAM_ERROR", "invalid channelCode");
        }
        String key = appKeys.get(params.get("appId"));
        if (key == null) {
            return refusal("APP_ERROR", "unknown appId");
        }
        Map<String, String> signed = new TreeMap<>(params);
        signed.remove("sign");
        StringBuilder text = new StringBuilder();
        signed.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        if (!digest(signType.equals("0") ? "MD5" : "SHA-1", text + key).equals(params.get("sign"))) {
            return refusal("SIGN_ERROR", "sign mismatch");
        }

        JsonObject order = orders.get(params.get("orderId"));
        if (order == null) {
            order = gson.toJsonTree(params).getAsJsonObject();
            order.addProperty("tradeNo", String.format("CP%s%04d", params.get("orderTime"), nextTrade++));
            order.addProperty("status", "unpaid");
            order.add("orderInfo", channel.equals("ALIPAY") ? gson.toJsonTree(alipayOrder(order)) : wechatOrder(order));
            orders.put(params.get("orderId"), order);
        }
        JsonObject data = new JsonObject();
        data.addProperty("agencyCode", order.get("channelCode").getAsString());
        data.addProperty("orderId", order.get("orderId").getAsString());
        data.add("orderInfo", order.get("orderInfo"));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "SUCCESS");
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject refusal(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /** Alipay's order string (the form its PayTask takes), signed here with SHA-1 over the fields and a stub key. */
    private String alipayOrder(JsonObject order) {
        String fields = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"pay@cash.example\""
                + "&out_trade_no=\"" + order.get("tradeNo").getAsString() + "\""
                + "&subject=\"" + order.get("productName").getAsString() + "\""
                + "&total_fee=\"" + order.get("orderAmount").getAsString() + "\""
                + "&notify_url=\"https://cash.example/api/pay/notify/alipay\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        return fields + "&sign=\"" + digest("SHA-1", fields + "stub-alipay-key") + "\"&sign_type=\"RSA\"";
    }

    /** WeChat's pay request fields, signed as WeChat asks: sorted k=v joined by '&', "&key=" + key, MD5 upper case. */
    private JsonObject wechatOrder(JsonObject order) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WECHAT_APPID);
        fields.put("partnerid", WECHAT_PARTNER);
        fields.put("prepayid", "wx" + order.get("tradeNo").getAsString());
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", Long.toHexString(random.nextLong()));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        fields.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        fields.put("sign", digest("MD5", text + "key=stub-wechat-key").toUpperCase());
        return gson.toJsonTree(fields).getAsJsonObject();
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
