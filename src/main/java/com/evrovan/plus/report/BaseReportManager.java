/*
 * Keeps a device id (udId) and an access token for an analytics server, and wraps a
 * subclass-supplied post in a retry loop that keeps both valid. sendWithRetry first makes sure
 * udId is set by calling signup, then makes sure token is set by calling signin, then posts and
 * maps the reply through handleEventResponse. A status of 1 from that mapping clears stale
 * credentials and sends control around the loop again. udId and token are static, so every
 * instance shares them, and they are mirrored in shared preferences under sogouplus_udid and
 * sogouplus_token.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.net.HttpRequester;
import com.evrovan.plus.model.InvalidAppException;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.model.data.SignupResult;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseReportManager {
    static String serverUrl = "https://api.analytics.example";
    private static final String logTag = BaseReportManager.class.getCanonicalName();
    /**
     * Shared by all instances; an empty string means no id is known yet and triggers signup.
     */
    static volatile String udId;
    static volatile String token;
    boolean secure = false;
    HttpRequester requester;
    Context context;
    /**
     * Sent as the query for signup and signin; the constructor fills the app-level entries and the
     * add*Params methods overwrite the per-call ones, so entries from the previous call stay in
     * the map.
     */
    private Map<String, String> commonParams = new HashMap();

    /**
     * Reloads the persisted udId and token into the statics, replacing whatever another instance
     * held.
     */
    BaseReportManager(Context context) {
        this.context = context;
        this.requester = new HttpRequester(context);
        SharedPreferences pref = PrefUtil.getPreferences(context);
        udId = pref.getString("sogouplus_udid", "");
        token = pref.getString("sogouplus_token", "");
        this.commonParams.put("appId", SogouPlus.getAppId());
        this.commonParams.put("channel", SogouPlus.getChannel());
        this.commonParams.put("osName", DeviceHelper.getInfo(context).getOsName());
        this.commonParams.put("appVer", DeviceHelper.getInfo(context).getAppVer());
        this.commonParams.put("sdk", DeviceHelper.getInfo(context).getSdk());
        Logger2.debug(logTag, new StringBuilder("init ReportManager, appId:").append(SogouPlus.getAppId()).append(", channel:").append(SogouPlus.getChannel()).append(", udId:").append(udId).append(", hasToken:").append(!TextUtils.isEmpty(token)).toString());
    }

    /**
     * Returns 4 only when the reply carries both a non-empty udId and token, which are then stored
     * and committed; a null reply, a failure or an empty field returns 0, and a forbidden reply
     * throws InvalidAppException out through any caller.
     */
    private int signup() {
        int status = 0;
        addSignupParams();
        byte[] requestBody = JsonUtil.toJson(DeviceHelper.getInfo(this.context)).getBytes();
        Response<SignupResult> r = (Response) this.requester.request(serverUrl + "/api/v1/signup", this.commonParams, requestBody, new TypeToken<Response<SignupResult>>() {
        }.getType(), this.secure);
        if (r == null) {
            Logger2.error(logTag, "not valid response for signup");
        } else if (r.isFail()) {
            Logger2.error(logTag, "signup failed. " + r.getError());
            if (r.isForbidden()) {
                throw new InvalidAppException("signup failed. " + r.getError());
            }
        } else if (TextUtils.isEmpty(r.getData().getUdId()) || TextUtils.isEmpty(r.getData().getToken())) {
            Logger2.error(logTag, "udId or token empty for signup");
        } else {
            udId = r.getData().getUdId();
            token = r.getData().getToken();
            SharedPreferences.Editor editor = PrefUtil.getPreferences(this.context).edit();
            editor.putString("sogouplus_udid", udId);
            editor.putString("sogouplus_token", token);
            editor.commit();
            status = 4;
        }
        return status;
    }

    // Status 4: sent, 1: retry after signing in or up again, 0: failed.
    private Response handleEventResponse(Response r) {
        if (r == null) {
            Logger2.error(logTag, "not valid response for send event");
            r = new Response();
            r.setStatus(0);
        } else if (r.isFail()) {
            Logger2.error(logTag, "error sent to event api. " + r.getError());
            // Unauthorized clears only the token, so the next loop pass signs in again with the
            // kept udId; not found below clears both, so the loop signs up first.
            if (r.isUnauthorized()) {
                Logger2.debug(logTag, "token expired, try signin");
                token = "";
                PrefUtil.remove(this.context, "sogouplus_token");
                r.setStatus(1);
            } else if (r.isNotFound()) {
                Logger2.debug(logTag, "udid not found, try signup");
                udId = "";
                token = "";
                SharedPreferences.Editor editor = PrefUtil.getEditor(this.context);
                editor.remove("sogouplus_udid");
                editor.remove("sogouplus_token");
                editor.commit();
                r.setStatus(1);
            } else {
                r.setStatus(0);
            }
        } else {
            r.setStatus(4);
        }
        return r;
    }

    /**
     * Returns 1 when the server does not know the device, after clearing udId so sendWithRetry
     * signs up next; returns 4 with a non-empty token; 0 otherwise; forbidden throws.
     */
    private int signin() {
        int status = 0;
        addSigninParams();
        byte[] requestBody = JsonUtil.toJson(DeviceHelper.getInfo(this.context)).getBytes();
        Response<SignupResult> r = (Response) this.requester.request(serverUrl + "/api/v1/signin", this.commonParams, requestBody, new TypeToken<Response<SignupResult>>() {
        }.getType(), this.secure);
        if (r == null) {
            Logger2.error(logTag, "not valid response for signin");
        } else if (r.isNotFound()) {
            Logger2.error(logTag, "device not exists. try to signup");
            udId = "";
            PrefUtil.getEditor(this.context).remove("sogouplus_udid").commit();
            status = 1;
        } else if (r.isFail()) {
            Logger2.error(logTag, "signin failed. " + r.getError());
            if (r.isForbidden()) {
                throw new InvalidAppException("signin failed. " + r.getError());
            }
        } else {
            String newToken = r.getData().getToken();
            // A null token becomes "" so the empty check below and later emptiness tests in
            // sendWithRetry treat it as missing.
            token = newToken == null ? "" : newToken;
            if (TextUtils.isEmpty(token)) {
                Logger2.error(logTag, "token in signin response empty");
            } else {
                PrefUtil.putString(this.context, "sogouplus_token", token);
                status = 4;
            }
        }
        return status;
    }

    private void addSignupParams() {
        this.commonParams.put("ts", String.valueOf(System.currentTimeMillis()));
        // The map still holds the udId from an earlier signin, so it is dropped before asking for
        // a new one.
        this.commonParams.remove("udId");
        this.commonParams.put("uid", SogouPlus.getUserId());
        this.commonParams.put("sgId", SogouPlus.getSgId());
    }

    private void addSigninParams() {
        this.commonParams.put("ts", String.valueOf(System.currentTimeMillis()));
        this.commonParams.put("udId", udId);
        this.commonParams.put("uid", SogouPlus.getUserId());
        this.commonParams.put("sgId", SogouPlus.getSgId());
    }

    protected abstract Response post(String path, Map<String, String> query, byte[] data, String contentType);

    /**
     * The two flags allow at most one signup and one signin per call. Trace: post is rejected as
     * unauthorized, the token is cleared, the loop signs in once, and if post is rejected again
     * the token is empty with the signin flag set, so the loop breaks and status 0 is returned.
     */
    Response sendWithRetry(String path, Map<String, String> query, byte[] data, String contentType) {
        boolean isSignBack = false;
        boolean isSginBack = false;
        while (true) {
            if (TextUtils.isEmpty(udId)) {
                if (isSignBack) {
                    break;
                }
                // Re-tests inside the lock so that, of several threads that saw an empty udId,
                // only the first signs up.
                synchronized (udId) {
                    if (TextUtils.isEmpty(udId)) {
                        if (signup() != 4) {
                            break;
                        }
                        isSignBack = true;
                    }
                }
            }
            if (TextUtils.isEmpty(token)) {
                if (isSginBack) {
                    break;
                }
                synchronized (token) {
                    if (TextUtils.isEmpty(token)) {
                        int signStat = signin();
                        if (signStat == 1) {
                            isSginBack = true;
                            // After a not-found signin udId is empty, so the next pass signs up,
                            // and signup also sets the token.
                            continue;
                        } else if (signStat != 4) {
                            break;
                        } else {
                            isSginBack = true;
                        }
                    }
                }
            }
            // Status 4 (sent) and 0 (failed) end the call; only 1 loops.
            Response r = handleEventResponse(post(path, query, data, contentType));
            if (r.getStatus() != 1) {
                return r;
            }
        }
        Response r = new Response();
        r.setStatus(0);
        return r;
    }

    /**
     * May still return an empty id when signup fails; a forbidden signup throws here too.
     */
    public String fetchUdId() {
        if (TextUtils.isEmpty(udId)) {
            synchronized (udId) {
                if (TextUtils.isEmpty(udId)) {
                    signup();
                }
            }
        }
        return udId;
    }

    public static String getUdId() {
        return udId;
    }
}
