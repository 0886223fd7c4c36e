/*
 * Manages push tags over signed HTTP requests: addTags, removeTags and clearTags change this
 * user's tags, getTags reads them, and listTags reads every tag of the app. init must run first,
 * since it keeps the application context and reads the appid and appkey from manifest meta-data.
 * Without a stored client id, each call other than listTags reports code 1012 to the callback and
 * sends nothing. Each request carries appid, and where needed clientid and tag, plus a sig that
 * Decryptor derives from the same fields and the app key; results come back through the caller's
 * HttpCallback.
 */
package com.evrovan.udp.push.tag;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrovan.udp.httprequest.core.HttpCallback;
import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.params.HttpResponse2;
import com.evrovan.udp.push.util.Decryptor;
import com.evrovan.udp.push.util.PushPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push标签管理模块
 */
public class TagManager {

    /**
     * Created lazily in getInstance under the class lock and never cleared.
     */
    private static TagManager INSTANCE;

    /**
     * Application context set by init; PushPrefs reads the client id through it.
     */
    private Context mContext;

    //appId和appKey
    private int mAppId;
    /**
     * Stays null, and mAppId stays 0, when init has not run or the manifest has no meta-data.
     */
    private String mAppKey;
    
    private static final String KEY_APPID = "appid";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String KEY_TAG = "tag";
    private static final String KEY_SIG = "sig";

    private static final int CODE_1000 = 1000;
    private static final int CODE_1001 = 1001;
    private static final int CODE_1010 = 1010;
    /**
     * Sent with MSG_CLIENT_ID_EMPTY when no client id is stored; no request goes out in that case.
     */
    private static final int CODE_1012 = 1012;

    private static final String MSG_APP_NOT_EXIST = "应用不存在";
    private static final String MSG_APP_STATUS_UNAVAILABLE = "应用状态不可用";
    private static final String MSG_SIG_ERROR = "sig计算错误";
    private static final String MSG_CLIENT_ID_EMPTY = "客户端clientid为空";
    
    /**
     * 获取TagManager的实例
     */
    public static synchronized TagManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TagManager();
        }
        return INSTANCE;
    }

    /**
     * 初始化方法
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Keeping the application context rather than the caller's means the singleton holds on to
        // no Activity.
        mContext = context.getApplicationContext();

        String packageName = mContext.getApplicationContext()
                .getPackageName();
        ApplicationInfo appInfo = null;
        try {
            // If the lookup fails, appid stays 0 and appkey null; the exception is only printed.
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        //读配置文件中appId和appKey
        if (appInfo != null && appInfo.metaData != null) {
            // The appid must be an integer meta-data value; a missing key gives 0.
            mAppId = appInfo.metaData.getInt(KEY_APPID, 0);
            mAppKey = appInfo.metaData.getString("appkey");
        }
    }

    /**
     * 为用户添加标签
     *
     * @param tags 标签字符数组
     * @param isGetWay 为true时请求方式参数为0，否则为1
     * @param callback 标签请求回调函数
     */
    public synchronized void addTags(String[] tags, boolean isGetWay, HttpCallback callback) {
        // Without a callback there is nowhere to report, so the call is dropped silently; joinTags
        // also needs at least one tag.
        if (tags == null || tags.length == 0 || callback == null) {
            return;
        }

        String clientId = PushPrefs.getClientId(mContext);
        //先判断已经获取clientId
        if (TextUtils.isEmpty(clientId)) {
            callback.onResult(CODE_1012, MSG_CLIENT_ID_EMPTY);
            return;
        }

        String url = "http://config.push-service.example/internal/tag/custom/add";
        // Tags are sent as one comma-joined string; {"a","b"} becomes "a,b".
        sendTagRequest(url, joinTags(tags), isGetWay, callback);
    }

    /**
     * 为用户删除标签
     *
     * @param tags 标签字符数组
     * @param isGetWay 为true时请求方式参数为0，否则为1
     * @param callback 标签请求回调函数
     */
    public synchronized void removeTags(String[] tags, boolean isGetWay, HttpCallback callback) {
        if (tags == null || tags.length == 0 || callback == null) {
            return;
        }

        String clientId = PushPrefs.getClientId(mContext);
        if (TextUtils.isEmpty(clientId)) {
            callback.onResult(CODE_1012, MSG_CLIENT_ID_EMPTY);
            return;
        }

        String url = "http://config.push-service.example/internal/tag/custom/remove";
        sendTagRequest(url, joinTags(tags), isGetWay, callback);
    }

    /**
     * 清空用户的所有标签
     *
     * @param isGetWay 为true时请求方式参数为0，否则为1
     * @param callback 标签请求回调函数
     */
    public synchronized void clearTags(boolean isGetWay, HttpCallback callback) {
        if (callback == null) {
            return;
        }

        String clientId = PushPrefs.getClientId(mContext);
        if (TextUtils.isEmpty(clientId)) {
            callback.onResult(CODE_1012, MSG_CLIENT_ID_EMPTY);
            return;
        }

        String url = "http://config.push-service.example/internal/tag/custom/clear";
        // sendClearOrGetRequest picks its request code by comparing against this exact URL string,
        // so the two must stay equal.
        sendClearOrGetRequest(url, isGetWay, callback);
    }

    /**
     * 获取用户的已有标签列表
     *
     * @param isGetWay 为true时请求方式参数为0，否则为1
     * @param callback 标签请求回调函数
     */
    public synchronized void getTags(boolean isGetWay, HttpCallback callback) {
        if (callback == null) {
            return;
        }

        String clientId = PushPrefs.getClientId(mContext);
        if (TextUtils.isEmpty(clientId)) {
            callback.onResult(CODE_1012, MSG_CLIENT_ID_EMPTY);
            return;
        }

        String url = "http://config.push-service.example/internal/tag/custom/get";
        // Any URL other than the clear one gets request code 10.
        sendClearOrGetRequest(url, isGetWay, callback);
    }

    /**
     * 获取应用的所有标签列表
     *
     * @param isGetWay 为true时请求方式参数为0，否则为1
     * @param callback 标签请求回调函数
     */
    public synchronized void listTags(boolean isGetWay, HttpCallback callback) {
        if (callback == null) {
            return;
        }

        //应用的标签列表不需要clientId
        requestTagList(isGetWay, callback);
    }

    /**
     * 发送给定标签的标签管理请求
     */
    private void sendTagRequest(String url, String tags, boolean isGetWay, HttpCallback callback) {
        // The first argument is 0 when isGetWay is true, else 1; 11 is the same second code the
        // clear request uses.
        HttpRequest request = new HttpRequest(isGetWay ? 0 : 1, 11, url, callback);
        // The client id is read again here; the caller only checked that it was not empty.
        String clientId = PushPrefs.getClientId(mContext);

        HttpResponse2 result = request.getParams();
        // appid goes out as a string parameter but is signed as a JSON number; the signed fields
        // match the parameters sent.
        result.put(KEY_APPID, "" + mAppId);
        result.put(KEY_CLIENT_ID, clientId);
        result.put(KEY_TAG, tags);

        JSONObject object = new JSONObject();
        try {
            object.put(KEY_APPID, mAppId);
            object.put(KEY_CLIENT_ID, clientId);
            object.put(KEY_TAG, tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sig parameter is whatever Decryptor.decrypt returns for these fields and mAppKey.
        String sign = Decryptor.decrypt(object, mAppKey);
        result.put(KEY_SIG, sign);

        request.execute();
    }

    /**
     * 发送清空用户标签或获取用户所有标签的请求
     */
    private void sendClearOrGetRequest(String url, boolean isGetWay, HttpCallback callback) {
        String clientId = PushPrefs.getClientId(mContext);
        
        //清空请求用11，获取请求用10
        int getOrPost = 10;
        if ("http://config.push-service.example/internal/tag/custom/clear".equals(url)) {
            getOrPost = 11;
        }
        
        HttpRequest request = new HttpRequest(isGetWay ? 0 : 1, getOrPost, url, callback);

        // Unlike sendTagRequest, only appid and clientid are sent and signed.
        HttpResponse2 result = request.getParams();
        result.put(KEY_APPID, "" + mAppId);
        result.put(KEY_CLIENT_ID, clientId);

        JSONObject object = new JSONObject();
        try {
            object.put(KEY_APPID, mAppId);
            object.put(KEY_CLIENT_ID, clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sign = Decryptor.decrypt(object, mAppKey);
        result.put(KEY_SIG, sign);

        request.execute();
    }

    /**
     * 发送获取应用标签列表的请求
     */
    private void requestTagList(boolean isGetWay, HttpCallback callback) {
        String url = "http://config.push-service.example/internal/tag/custom/list";
        HttpRequest request = new HttpRequest(isGetWay ? 0 : 1, 10, url, callback);

        // The list belongs to the app, so only appid is sent and signed, with no clientid.
        HttpResponse2 result = request.getParams();
        result.put(KEY_APPID, "" + mAppId);

        JSONObject object = new JSONObject();
        try {
            object.put(KEY_APPID, mAppId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sign = Decryptor.decrypt(object, mAppKey);
        result.put(KEY_SIG, sign);

        request.execute();
    }

    /**
     * 组装请求需要的标签字符串
     */
    private String joinTags(String[] tags) {
        // Builds "a,b," and then drops the trailing comma; the single tag "x" gives "x", and a
        // null element appears as "null". Callers ensure at least one tag, or substring(0, -1)
        // would throw.
        String joinTags = "";
        for (int i = 0; i < tags.length; i++) {
            joinTags += tags[i] + ",";
        }
        return joinTags.substring(0, joinTags.length() - 1);
    }
}
