/*
 * Builds one passport HTTP call and turns the server's JSON reply into listener callbacks. The
 * constructor puts a URL-encoded "cinfo" header describing the device and app. Callers then add
 * params or headers and call execute, which merges device-id values, checks the network and hands
 * headers and params to an HttpRequest. When the result arrives, onResponse reports a non-200
 * status, an empty body, unparsable JSON, a missing or nonzero "status" or a missing "data" object
 * through onFail. Only status 0 with a "data" object reaches onSuccess.
 */
package com.evrovan.passportsdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.evrovan.plus.SogouPlus;
import com.evrovan.upd.alex.httprequest.core.HttpRequest;
import com.evrovan.upd.alex.httprequest.core.HttpRequestListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportRequest {

    private static final String logTag = "a";
    private IResponseUIListener listener;
    /**
     * A LinkedHashMap iterates in insertion order, so params are handed on in the order they were
     * added.
     */
    private HashMap<String, String> params = new LinkedHashMap<String, String>();
    private RequestLogger logger;
    private Context context;
    private String url;
    private int requestType;
    private int mode;
    private HttpRequest request;
    private String cacheKey;
    /**
     * The constructor adds "cinfo" here first; addHeader puts any later entries in this map too.
     */
    private HashMap<String, String> commonParams = new LinkedHashMap<String, String>(); // headers
    private boolean cancelled = false;
    private long startTime = 0;
    /**
     * -1 keeps HttpRequest's own retry setting; execute calls setRetryCount only for other values.
     */
    private int retryCount = -1;
    private boolean debug = false;

    public PassportRequest(Context context, String url, int requestType, int mode, IResponseUIListener listener) {
        this.url = url;
        this.requestType = requestType;
        this.mode = mode;
        this.listener = listener;
        logger = new RequestLogger();

        //Cinfo
        StringBuffer cinfoBf = new StringBuffer();
        cinfoBf.append("op=").append(MobileUtil.getOperatorName(context));
        cinfoBf.append("&pm=").append(MobileUtil.getPhoneModel());
        cinfoBf.append("&sdkVersion=").append(MobileUtil.getSDKVersion());
        cinfoBf.append("&resolution=").append(MobileUtil.getResolution(context));
        cinfoBf.append("&platform=android");
        cinfoBf.append("&platformV=").append(MobileUtil.getSDKRelease());
        cinfoBf.append("&udid=").append(MobileUtil.getInstanceId(context));
        cinfoBf.append("&passportSdkV=").append("1.4.3.8");
        cinfoBf.append("&clientId=").append("1120");
        cinfoBf.append("&appV=").append(CommonUtil.getAppVersion(context));
        cinfoBf.append("&network=").append(NetworkUtil.getNetType(context));
        // The whole query-style string is encoded as one value, so "op=x&pm=y" becomes
        // "op%3Dx%26pm%3Dy" and fits in a single header. The one-argument encode uses the platform
        // default charset.
        String cinfo = URLEncoder.encode(cinfoBf.toString());
        addHeader("cinfo", cinfo);
        this.context = context;
    }

    public void execute() {
        // Device-id entries are merged at send time, so they overwrite any caller param with the
        // same key.
        HashMap<String, String> deviceIdDatas = CommonUtil.getDeviceInfoFromPlus(context);
        if (deviceIdDatas != null){
            params.putAll(deviceIdDatas);
        }

        // Computed after the merge, so the key also changes with the device-id values and the
        // headers.
        cacheKey = url + params.hashCode() + commonParams.hashCode();

        //检测网络状况
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "请检查您的网络状况");
            }
            return;
        }
        request = new HttpRequest(mode, requestType, url, new HttpRequestListener() {
            @Override
            public void onResult(int statuCode, String response) {
                // The callback forwards to the protected onResponse, so a subclass that overrides
                // it receives every result.
                onResponse(statuCode, response);
            }
        });
        request.setHeaders(commonParams);
        request.setParams(params);
        if (retryCount != -1) {
            request.setRetryCount(retryCount);
        }
        try {
            // Exceptions and Errors thrown while starting the request are both reported as
            // onFail(-10) with their message.
            request.setLogger(logger).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(logTag, "[execute] exception:" + e.getMessage());
            if (listener != null) {
                listener.onFail(-10, e.getMessage());
            }
        } catch (Error e) {
            e.printStackTrace();
            Logger.e(logTag, "[execute] error:" + e.getMessage());
            if (listener != null) {
                listener.onFail(-10, e.getMessage());
            }
        }
    }

    protected void onResponse(int statuCode, String response) {
        // The status code is logged before the listener check, so it is recorded even when no
        // listener is set.
        logger.logStatusCode("" + statuCode);
        if (listener == null) {
            return;
        }
        // Any non-200 HTTP status is passed on as the error code itself; for example, a 404
        // becomes onFail(404, ...).
        if (statuCode != 200) {
            listener.onFail(statuCode, "请求失败---" + response);
            return;
        }
        try {
            if (TextUtils.isEmpty(response)) {
                listener.onFail(-3, "Response Is Null!");
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            //0表示返回正常  其它为异常
            if (!jsonObject.isNull("status")) {
                String status = jsonObject.getString("status");
                logger.logResponseStatus("" + status);
                if (TextUtils.isEmpty(status)) {
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "返回结果格式错误");
                    return;
                }
                // A non-numeric status such as "ok" makes Integer.valueOf throw
                // NumberFormatException, which the generic handler below reports as -11.
                int statu = Integer.valueOf(status);
                if (statu != 0) {
                    // getString throws JSONException when "statusText" is absent, so a failing
                    // status without text is reported as -5.
                    String message = jsonObject.getString("statusText");
                    listener.onFail(statu, message);
                    return;
                }
                //取出返回值的data属性
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    listener.onSuccess(data);
                    return;
                }
                listener.onFail(-4, "返回结果格式错误");
            } else {
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "Empty Data Field!");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SogouPlus.onException(e);
            listener.onFail(-5, "result can't format to json!" + response);
        } catch (Exception e) {
            e.printStackTrace();
            SogouPlus.onException(e);
            listener.onFail(-11, e.toString());
        }
    }

    public void setParams(HashMap<String, String> params) {
        // Replaces the map outright, dropping earlier addParam entries. execute's putAll and later
        // addParam calls then write into the caller's map itself.
        this.params = params;
    }

    public void addHeader(String key, String value) {
        commonParams.put(key, value);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

}
