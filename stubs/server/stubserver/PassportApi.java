package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the passport server (https://account.passport.example) of the login SDK
 * com.evrovan.passportsdk, and for Xiaomi's token endpoint (https://account.xiaomi.com/oauth2/token).
 * All state is kept in memory.
 * <p>
 * The SDK calls (POST forms) answer {"status": "0" or an error code, "statusText", "data"}. Known clients:
 * {@link #CLIENTS} (the app's 1001). Signed calls carry "code" = MD5("k=v&...&secret") over the parameters sent
 * before it; userinfo and verify_sgid sign MD5(udid + client_id + secret + ct), the udid coming from the "cinfo"
 * header. Accounts: phone accounts registered with an SMS code this server issued, plus the demo account
 * 13800138000 / 123456; third-party accounts are made on first login from the sign-in stand-ins' tokens
 * (QQ "stub-qq-token-OPENID", Weibo "stub-weibo-token-UID", WeChat code "stub-wx-code-OPENID", Xiaomi tokens
 * issued by the token endpoint here for "stub-mi-code-OPENID"; Huawei hands over its own token, taken as is).
 * Captcha rules: a phone that had an SMS code in the last 10 minutes needs the image captcha (20257) for another
 * one; an account with 3 wrong passwords needs it for each further login; a wrong captcha is 20221. The image for
 * a token is GET /sdk/captcha?token=.
 * <p>
 * Pages: /wap/login (form; success goes to loginsuccess://login?{user JSON}), /wap/findpwd (SMS code, new
 * password, then the ru address), /wap/connect/{qq,weibo,renren,baidu} (authorize an account id; success
 * redirects to /wap/connect/done?sgid=...), /static/agreement.html, /avatar/*.png.
 * For tests and people: GET /__stub/sms the last SMS code per phone (also printed), GET /__stub/captcha the
 * text of each captcha token.
 */
public class PassportApi implements StubServer.Route {
    static final Map<String, String> CLIENTS = Map.of("1001", "gamebox");
    static final String HOST = "https://account.passport.example";

    static final int BAD_PARAMS = 10002;
    static final int BAD_SIGN = 10003;
    static final int BAD_CLIENT = 10010;
    static final int NOT_LOGGED_IN = 100014;
    static final int BAD_TOKEN = 100016;
    static final int NO_SUCH_ACCOUNT = 20205;
    static final int WRONG_PASSWORD = 20206;
    static final int WRONG_SMS_CODE = 20216;
    static final int WRONG_CAPTCHA = 20221;
    static final int NEED_CAPTCHA = 20257;
    static final int REGISTERED = 20294;

    private static final long SMS_WINDOW_MS = 10 * 60 * 1000L;
    private static final int FREE_WRONG_PASSWORDS = 3;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> phones = new HashMap<>();
    /** Third-party accounts under "provider:openid". */
    private final Map<String, User> thirdParty = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<String, String> captchas = new LinkedHashMap<>();
    private final Map<String, Integer> wrongPasswords = new HashMap<>();
    private final Map<String, String[]> vouchers = new HashMap<>();
    /** Xiaomi access tokens issued here, with their open id. */
    private final Map<String, String> miTokens = new HashMap<>();

    private static final class User {
        final String userid;
        final String accountType;
        String uniqname;
        String password;
        String openid;
        int gender;

        User(String userid, String accountType, String uniqname) {
            this.userid = userid;
            this.accountType = accountType;
            this.uniqname = uniqname;
        }
    }

    private static final class Session {
        final User user;
        final String clientId;

        Session(User user, String clientId) {
            this.user = user;
            this.clientId = clientId;
        }
    }

    /** A refused call: its status code and text. */
    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    public PassportApi() {
        User demo = new User("13800138000@passport.example", "phone", "手机用户8000");
        demo.password = "123456";
        phones.put("13800138000", demo);
    }

    @Override
    public synchronized void handle(StubServer.Request r) throws IOException {
        if (r.host.equals("account.xiaomi.com")) {
            xiaomiToken(r);
            return;
        }
        String path = r.path;
        if (path.startsWith("/sdk/")) {
            if (path.equals("/sdk/captcha")) {
                String token = r.param("token", "");
                r.send(token.isEmpty() ? 400 : 200, "image/png", token.isEmpty() ? new byte[0] : captchaImage(token));
            } else {
                sdk(r, path.substring("/sdk/".length()));
            }
        } else if (path.equals("/__stub/sms")) {
            r.sendJson(gson.toJson(smsCodes));
        } else if (path.equals("/__stub/captcha")) {
            r.sendJson(gson.toJson(captchas));
        } else if (path.startsWith("/avatar/") && path.endsWith(".png")) {
            r.send(200, "image/png", StubFiles.png(path, 120, 120));
        } else if (path.equals("/static/agreement.html")) {
            sendPage(r, "用户协议", "<p>使用本帐号即表示你同意本服务的使用条款与隐私政策。</p>");
        } else if (path.equals("/wap/login")) {
            wapLogin(r);
        } else if (path.equals("/wap/findpwd")) {
            findPassword(r);
        } else if (path.startsWith("/wap/connect/")) {
            connect(r, path.substring("/wap/connect/".length()));
        } else {
            r.send(404, "text/plain; charset=utf-8", ("not found: " + r.host + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- SDK calls ------------------------------------------------------------------------------------------

    private void sdk(StubServer.Request r, String call) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject data = call(r, call);
            if (data == null) {
                r.send(404, "text/plain; charset=utf-8", ("no passport call " + call).getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply.addProperty("status", "0");
            reply.addProperty("statusText", "success");
            reply.add("data", data);
        } catch (Refused e) {
            reply.addProperty("status", String.valueOf(e.status));
            reply.addProperty("statusText", e.getMessage());
            reply.add("data", new JsonObject());
        }
        r.sendJson(gson.toJson(reply));
    }

    private JsonObject call(StubServer.Request r, String call) {
        switch (call) {
            case "login": return login(r);
            case "sms/send": return sendSms(r);
            case "regist": return register(r);
            case "userinfo": return userInfo(r);
            case "verify_sgid": return verifySgid(r);
            case "logout": return logout(r);
            case "sso/check_app": return checkApp(r);
            case "sso/swap_sgid": return swapSgid(r);
            case "auth/qq": return auth(r, "qq", "QQ用户", "stub-qq-token-");
            case "auth/weibo": return weibo(r);
            case "auth/weixin": return weixin(r);
            case "auth/mi": return xiaomi(r);
            case "auth/huawei": return huawei(r);
            default: return null;
        }
    }

    private JsonObject login(StubServer.Request r) {
        String clientId = signed(r);
        String username = required(r, "username");
        User user = phones.get(username);
        if (user == null) {
            throw new Refused(NO_SUCH_ACCOUNT, "帐号不存在");
        }
        int wrong = wrongPasswords.getOrDefault(username, 0);
        if (wrong >= FREE_WRONG_PASSWORDS) {
            checkCaptcha(r);
        }
        if (!user.password.equals(required(r, "password"))) {
            wrongPasswords.put(username, wrong + 1);
            throw new Refused(WRONG_PASSWORD, "帐号或密码错误");
        }
        wrongPasswords.remove(username);
        return userJson(user, newSession(user, clientId));
    }

    private JsonObject sendSms(StubServer.Request r) {
        client(r);
        String mobile = phone(required(r, "mobile"));
        if (phones.containsKey(mobile)) {
            throw new Refused(REGISTERED, "该手机号已注册");
        }
        Long last = smsSentAt.get(mobile);
        if (last != null && System.currentTimeMillis() - last < SMS_WINDOW_MS) {
            checkCaptcha(r);
        }
        issueSms(mobile, "regist");
        return new JsonObject();
    }

    private JsonObject register(StubServer.Request r) {
        String clientId = client(r);
        String mobile = phone(required(r, "username"));
        String password = required(r, "password");
        if (phones.containsKey(mobile)) {
            throw new Refused(REGISTERED, "该手机号已注册");
        }
        if (password.length() < 6 || password.length() > 16) {
            throw new Refused(BAD_PARAMS, "密码须为6-16位");
        }
        useSms(mobile, required(r, "captcha"));
        User user = new User(mobile + "@passport.example", "phone", "手机用户" + mobile.substring(7));
        user.password = password;
        phones.put(mobile, user);
        return userJson(user, newSession(user, clientId));
    }

    private JsonObject userInfo(StubServer.Request r) {
        Session session = signedSession(r);
        JsonObject user = userJson(session.user, required(r, "sgid"));
        String fields = r.param("fields");
        if (fields == null || fields.isEmpty()) {
            return user;
        }
        JsonObject picked = new JsonObject();
        picked.add("sgid", user.get("sgid"));
        picked.add("userid", user.get("userid"));
        for (String field : fields.split(",")) {
            if (user.has(field.trim())) {
                picked.add(field.trim(), user.get(field.trim()));
            }
        }
        return picked;
    }

    private JsonObject verifySgid(StubServer.Request r) {
        Session session = signedSession(r);
        JsonObject data = new JsonObject();
        data.addProperty("sgid", required(r, "sgid"));
        data.addProperty("userid", session.user.userid);
        return data;
    }

    private JsonObject logout(StubServer.Request r) {
        signed(r);
        sessions.remove(r.param("sgid", ""));
        return new JsonObject();
    }

    /** SSO step 1: the app proves its package; answered with a voucher "encrypted service|voucher id". */
    private JsonObject checkApp(StubServer.Request r) {
        String clientId = client(r);
        String[] parts = decrypt(required(r, "sign"), CLIENTS.get(clientId)).split("\\|", -1);
        if (parts.length != 4 || !parts[0].equals(clientId) || !parts[3].equals(required(r, "ct"))) {
            throw new Refused(BAD_SIGN, "签名错误");
        }
        String service = hex(16);
        String voucher = hex(16);
        vouchers.put(voucher, new String[]{clientId, service});
        JsonObject data = new JsonObject();
        data.addProperty("voucher", encrypt(service, CLIENTS.get(clientId)) + "|" + voucher);
        return data;
    }

    /** SSO step 2: another app's sgid, sealed with the voucher's service, swapped for a session of this app. */
    private JsonObject swapSgid(StubServer.Request r) {
        String clientId = client(r);
        String[] stoken = required(r, "stoken").split("\\|", 2);
        String[] voucher = stoken.length == 2 ? vouchers.remove(stoken[1]) : null;
        if (voucher == null || !voucher[0].equals(clientId)) {
            throw new Refused(BAD_TOKEN, "凭证无效");
        }
        String[] parts = decrypt(stoken[0], voucher[1]).split("\\|", -1);
        if (parts.length != 4 || !parts[0].equals(clientId) || !parts[3].equals(required(r, "ct"))) {
            throw new Refused(BAD_SIGN, "签名错误");
        }
        Session other = sessions.get(parts[2]);
        if (other == null) {
            throw new Refused(NOT_LOGGED_IN, "登录已失效");
        }
        JsonObject data = userJson(other.user, null);
        data.addProperty("newsgid", encrypt(newSession(other.user, clientId), voucher[1]));
        return data;
    }

    /** A third-party login whose access token the sign-in stand-in made as prefix + open id. */
    private JsonObject auth(StubServer.Request r, String provider, String namePrefix, String tokenPrefix) {
        String clientId = signed(r);
        String openid = required(r, "openid");
        if (!required(r, "access_token").equals(tokenPrefix + openid)) {
            throw new Refused(BAD_TOKEN, "授权校验失败");
        }
        return thirdPartyLogin(provider, openid, namePrefix + openid, clientId);
    }

    /** expires_in comes as an absolute time in ms (WeiboLoginManager sends getExpiresTime()). */
    private JsonObject weibo(StubServer.Request r) {
        try {
            Long.parseLong(required(r, "expires_in"));
        } catch (NumberFormatException e) {
            throw new Refused(BAD_PARAMS, "expires_in 格式错误");
        }
        return auth(r, "weibo", "微博用户", "stub-weibo-token-");
    }

    private JsonObject weixin(StubServer.Request r) {
        String clientId = client(r);
        String code = required(r, "tcode");
        if (!code.startsWith("stub-wx-code-") || code.length() == "stub-wx-code-".length()) {
            throw new Refused(BAD_TOKEN, "授权校验失败");
        }
        String openid = code.substring("stub-wx-code-".length());
        return thirdPartyLogin("wechat", openid, "微信用户" + openid, clientId);
    }

    private JsonObject xiaomi(StubServer.Request r) {
        String clientId = signed(r);
        String openid = required(r, "openid");
        if (!openid.equals(miTokens.get(required(r, "access_token")))) {
            throw new Refused(BAD_TOKEN, "授权校验失败");
        }
        return thirdPartyLogin("mi", openid, "小米用户" + openid, clientId);
    }

    private JsonObject huawei(StubServer.Request r) {
        String clientId = signed(r);
        required(r, "access_token");
        String openid = required(r, "openid");
        return thirdPartyLogin("huawei", openid, r.param("uniqname", "华为用户" + openid), clientId);
    }

    private JsonObject thirdPartyLogin(String provider, String openid, String name, String clientId) {
        User user = thirdParty.get(provider + ":" + openid);
        if (user == null) {
            user = new User(openid + "@" + provider + ".passport.example", provider, name);
            user.openid = openid;
            thirdParty.put(provider + ":" + openid, user);
        }
        return userJson(user, newSession(user, clientId));
    }

    // ---- Xiaomi token endpoint ------------------------------------------------------------------------------

    private void xiaomiToken(StubServer.Request r) throws IOException {
        JsonObject reply = new JsonObject();
        String code = r.param("code", "");
        if (!r.path.equals("/oauth2/token") || !"authorization_code".equals(r.param("grant_type"))
                || r.param("client_id", "").isEmpty() || r.param("client_secret", "").isEmpty()) {
            reply.addProperty("error", "96001");
            reply.addProperty("error_description", "invalid request");
        } else if (!code.startsWith("stub-mi-code-") || code.length() == "stub-mi-code-".length()) {
            reply.addProperty("error", "96013");
            reply.addProperty("error_description", "invalid code");
        } else {
            String openid = code.substring("stub-mi-code-".length());
            String token = "mi-token-" + hex(8);
            miTokens.put(token, openid);
            reply.addProperty("access_token", token);
            reply.addProperty("refresh_token", "mi-refresh-" + hex(8));
            reply.addProperty("openId", openid);
            reply.addProperty("expires_in", "7776000");
        }
        r.send(200, "application/json; charset=utf-8", ("&&&START&&&" + gson.toJson(reply)).getBytes(StandardCharsets.UTF_8));
    }

    // ---- Pages ----------------------------------------------------------------------------------------------

    private void wapLogin(StubServer.Request r) throws IOException {
        String error = "";
        if (r.method.equals("POST")) {
            User user = phones.get(r.param("username", ""));
            if (user != null && user.password.equals(r.param("password", "")) && CLIENTS.containsKey(r.param("client_id", ""))) {
                JsonObject json = userJson(user, newSession(user, r.param("client_id")));
                redirect(r, "loginsuccess://login?" + URLEncoder.encode(gson.toJson(json), StandardCharsets.UTF_8));
                return;
            }
            error = "<p class=\"error\">帐号或密码错误</p>";
        }
        sendPage(r, "登录", error + "<form method=\"post\" action=\"/wap/login\">"
                + hidden("client_id", r.param("client_id", "")) + hidden("ru", r.param("ru", ""))
                + "<p><input name=\"username\" placeholder=\"手机号\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                + "<p><button type=\"submit\">登录</button></p></form>"
                + "<p><a class=\"backlink\" href=\"sgpassportscheme://cancel\">返回</a></p>");
    }

    private void findPassword(StubServer.Request r) throws IOException {
        String keep = hidden("client_id", r.param("client_id", "")) + hidden("ru", r.param("ru", ""));
        String mobile = r.param("mobile", "");
        String step = r.param("step", "");
        String note = "";
        if (r.method.equals("POST") && step.equals("send")) {
            if (phones.containsKey(mobile)) {
                issueSms(mobile, "findpwd");
                sendPage(r, "找回密码", "<p>验证码已发送至 " + StubFiles.escape(mobile) + "</p>"
                        + "<form method=\"post\" action=\"/wap/findpwd\">" + keep + hidden("step", "reset") + hidden("mobile", mobile)
                        + "<p><input name=\"code\" placeholder=\"短信验证码\"></p>"
                        + "<p><input name=\"password\" type=\"password\" placeholder=\"新密码\"></p>"
                        + "<p><button type=\"submit\">重设密码</button></p></form>");
                return;
            }
            note = "<p class=\"error\">该手机号未注册</p>";
        } else if (r.method.equals("POST") && step.equals("reset")) {
            String password = r.param("password", "");
            String code = smsCodes.get(mobile);
            if (code != null && code.equals(r.param("code", "")) && password.length() >= 6 && password.length() <= 16) {
                smsCodes.remove(mobile);
                phones.get(mobile).password = password;
                wrongPasswords.remove(mobile);
                String ru = r.param("ru", "");
                if (!ru.isEmpty()) {
                    redirect(r, ru);
                } else {
                    sendPage(r, "找回密码", "<p>密码已重设，请用新密码登录。</p>");
                }
                return;
            }
            note = "<p class=\"error\">验证码或新密码不正确</p>";
        }
        sendPage(r, "找回密码", note + "<form method=\"post\" action=\"/wap/findpwd\">" + keep + hidden("step", "send")
                + "<p><input name=\"mobile\" placeholder=\"注册手机号\"></p>"
                + "<p><button type=\"submit\">获取验证码</button></p></form>");
    }

    /** The third-party web login: the person names the account to authorize, as the provider's page would log it in. */
    private void connect(StubServer.Request r, String rest) throws IOException {
        String[] parts = rest.split("/");
        String provider = parts[0];
        if (!provider.matches("qq|weibo|renren|baidu")) {
            r.send(404, "text/plain; charset=utf-8", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (parts.length > 1 && parts[1].equals("done")) {
            sendPage(r, "登录成功", "<p>" + StubFiles.escape(r.param("uniqname", "")) + " 已登录。</p>");
            return;
        }
        String clientId = r.param("client_id", "");
        String openid = r.param("openid", "");
        if (parts.length > 1 && parts[1].equals("authorize") && !openid.isEmpty() && CLIENTS.containsKey(clientId)) {
            User user = thirdParty.get(provider + ":" + openid);
            if (user == null) {
                user = new User(openid + "@" + provider + ".passport.example", provider, provider + "用户" + openid);
                user.openid = openid;
                thirdParty.put(provider + ":" + openid, user);
            }
            String sgid = newSession(user, clientId);
            String avatar = HOST + "/avatar/" + user.userid + ".png";
            redirect(r, HOST + "/wap/connect/" + provider + "/done?sgid=" + sgid + "&userid=" + enc(user.userid)
                    + "&uniqname=" + enc(user.uniqname) + "&gender=" + user.gender + "&avatarLarge=" + enc(avatar)
                    + "&avatarMiddle=" + enc(avatar) + "&avatarSmall=" + enc(avatar));
            return;
        }
        sendPage(r, provider + " 授权登录", "<form method=\"get\" action=\"/wap/connect/" + provider + "/authorize\">"
                + hidden("client_id", clientId) + hidden("thirdInfo", r.param("thirdInfo", ""))
                + "<p><input name=\"openid\" placeholder=\"" + provider + " 帐号\"></p>"
                + "<p><button type=\"submit\">授权并登录</button></p></form>");
    }

    // ---- Rules ----------------------------------------------------------------------------------------------

    private static String required(StubServer.Request r, String name) {
        String value = r.param(name);
        if (value == null || value.isEmpty()) {
            throw new Refused(BAD_PARAMS, "缺少参数 " + name);
        }
        return value;
    }

    private static String phone(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new Refused(BAD_PARAMS, "手机号格式不正确");
        }
        return mobile;
    }

    private static String client(StubServer.Request r) {
        String clientId = required(r, "client_id");
        if (!CLIENTS.containsKey(clientId)) {
            throw new Refused(BAD_CLIENT, "client_id 无效");
        }
        return clientId;
    }

    /** Checks "code" = MD5 of "k=v&" for each parameter sent before it, then the client secret. */
    private static String signed(StubServer.Request r) {
        String clientId = client(r);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            if (param.getKey().equals("code")) {
                break;
            }
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        if (!md5(text + CLIENTS.get(clientId)).equalsIgnoreCase(r.param("code", ""))) {
            throw new Refused(BAD_SIGN, "签名错误");
        }
        return clientId;
    }

    /** userinfo / verify_sgid: code = MD5(udid + client_id + secret + ct), and a live session for sgid. */
    private Session signedSession(StubServer.Request r) {
        String clientId = client(r);
        String expected = md5(udid(r) + clientId + CLIENTS.get(clientId) + required(r, "ct"));
        if (!expected.equalsIgnoreCase(r.param("code", ""))) {
            throw new Refused(BAD_SIGN, "签名错误");
        }
        Session session = sessions.get(required(r, "sgid"));
        if (session == null) {
            throw new Refused(NOT_LOGGED_IN, "登录已失效");
        }
        return session;
    }

    private static String udid(StubServer.Request r) {
        String cinfo = r.exchange.getRequestHeaders().getFirst("cinfo");
        if (cinfo != null) {
            for (String pair : URLDecoder.decode(cinfo, StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("udid=")) {
                    return pair.substring("udid=".length());
                }
            }
        }
        return "";
    }

    private void checkCaptcha(StubServer.Request r) {
        String captcha = r.param("captcha", "");
        if (captcha.isEmpty()) {
            throw new Refused(NEED_CAPTCHA, "请输入图片验证码");
        }
        String expected = captchas.remove(r.param("token", ""));
        if (expected == null || !expected.equalsIgnoreCase(captcha)) {
            throw new Refused(WRONG_CAPTCHA, "图片验证码错误");
        }
    }

    private void issueSms(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        smsSentAt.put(mobile, System.currentTimeMillis());
        System.out.println("[sms] passport code for " + mobile + " (" + purpose + "): " + code);
    }

    private void useSms(String mobile, String code) {
        if (!code.equals(smsCodes.get(mobile))) {
            throw new Refused(WRONG_SMS_CODE, "短信验证码错误");
        }
        smsCodes.remove(mobile);
    }

    private String newSession(User user, String clientId) {
        String sgid = hex(16);
        sessions.put(sgid, new Session(user, clientId));
        return sgid;
    }

    private JsonObject userJson(User user, String sgid) {
        JsonObject json = new JsonObject();
        if (sgid != null) {
            json.addProperty("sgid", sgid);
        }
        String avatar = HOST + "/avatar/" + user.userid + ".png";
        json.addProperty("userid", user.userid);
        json.addProperty("uniqname", user.uniqname);
        json.addProperty("gender", user.gender);
        json.addProperty("accouttype", user.accountType);
        json.addProperty("large_avatar", avatar);
        json.addProperty("mid_avatar", avatar);
        json.addProperty("tiny_avatar", avatar);
        json.addProperty("avatarurl", avatar);
        if (user.openid != null) {
            json.addProperty("openid", user.openid);
        }
        return json;
    }

    // ---- Helpers --------------------------------------------------------------------------------------------

    /** The captcha for a token: 4 digits, drawn as seven-segment figures (no fonts needed). */
    private byte[] captchaImage(String token) throws IOException {
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(token, text);
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xeef3f8));
        g.fillRect(0, 0, 120, 44);
        g.setColor(new Color(0x2a4d8f));
        for (int i = 0; i < 4; i++) {
            int on = segments[text.charAt(i) - '0'];
            int x = 10 + i * 27;
            int[][] bars = {{x + 3, 6, 14, 3}, {x + 17, 9, 3, 13}, {x + 17, 25, 3, 13}, {x + 3, 38, 14, 3},
                    {x, 25, 3, 13}, {x, 9, 3, 13}, {x + 3, 22, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if ((on & (1 << s)) != 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void redirect(StubServer.Request r, String location) throws IOException {
        r.exchange.getResponseHeaders().set("Location", location);
        r.send(302, "text/plain; charset=utf-8", new byte[0]);
    }

    private static void sendPage(StubServer.Request r, String title, String body) throws IOException {
        r.send(200, "text/html; charset=utf-8", StubFiles.html(title, body).getBytes(StandardCharsets.UTF_8));
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + StubFiles.escape(value) + "\">";
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SSO cipher the SDK shares (EnOrDecryped): AES/ECB/PKCS5Padding under MD5(key), Base64. */
    static String encrypt(String plain, String key) {
        try {
            return Base64.getEncoder().encodeToString(sso(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String sealed, String key) {
        try {
            return new String(sso(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(sealed)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refused(BAD_SIGN, "签名错误");
        }
    }

    private static Cipher sso(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
