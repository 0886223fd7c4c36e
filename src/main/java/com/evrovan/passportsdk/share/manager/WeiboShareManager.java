/*
 * Sends share requests to the Sina Weibo client from one app-wide, lazily created manager. share
 * checks the share object and builds a WeiboMultiMessage, keeps it in shareRequest, then starts
 * WeiboShareAssistActivity; sendRequest later hands that stored request to the Weibo API. Outcomes
 * come back through onResponse, which reports to the current listener. When the listener is one
 * made by createResponseListener, results are handed to the assist activity and arrive later at
 * onActivityResultData. The Weibo API handle and the instance are static, so destroy resets both
 * for every caller.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.WeiboShareAssistActivity;
import com.evrovan.passportsdk.prefs.SharePrefs;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博客户端分享管理
 */
public class WeiboShareManager extends ShareManagerImpl {
    private static final String TAG = "WeiboShareManager";
    public static final int REQUEST_CODE = 60011;

    /**
     * Static and shared by every caller; built in the constructor and set to null by destroy,
     * after which isSupportClientShare reports false.
     */
    public static IWeiboShareAPI mWeiboShareAPI;
    public static WeiboShareManager mInstance;
    private Context context;
    /**
     * Set by share on each call once the network check passes, or filled by staticGetListener when
     * still null; onResponse and buildMediaObject report through it.
     */
    private IResponseUIListener listener;

    /**
     * Written only by share and read by sendRequest, so share must run first; destroy sets it back
     * to null.
     */
    private SendMultiMessageToWeiboRequest shareRequest;

    private AuthInfo authInfo;
    private String appKey;
    private String redirectUrl;
    private String scope;

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * context and AppidObject of later calls are ignored until destroy clears mInstance.
     */
    public static synchronized IShareManager getInstance(Context context, AppidObject object) {
        if (mInstance == null) {
            mInstance = new WeiboShareManager(context, object);
        }
        return mInstance;
    }

    /**
     * Reads the same three keys that saveInstanceState writes, so a saved Bundle can rebuild the
     * manager after mInstance was lost; if an instance already exists the Bundle values go unused.
     */
    public static IShareManager getInstance(Context context, Bundle bundle) {
        AppidObject object = new AppidObject();
        object.appid = bundle.getString("appKey");
        object.redirectUrl = bundle.getString("redirectUrl");
        object.scope = bundle.getString("scope");
        return getInstance(context, object);
    }

    /**
     * @param context
     * @param object
     *            appid即微博的appKey
     */
    private WeiboShareManager(Context context, AppidObject object) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        this.context = context.getApplicationContext();
        appKey = object.appid;
        redirectUrl = object.redirectUrl;
        scope = object.scope;

        Logger.i(TAG, String.format("[WeiboShareManager] mContext=%s, mobileAppId=%s, redirectUrl=%s, scope=%s",
                this.context, this.appKey, this.redirectUrl, this.scope));

        // Arguments are checked before the Weibo API is created, so the API is never built from
        // the key, URL and scope when the check rejects them.
        ConfigUtils.checkArgs("[WeiboShareManager] appKey, redirectUrl, scope", this.appKey, this.redirectUrl, this.scope);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.context, appKey);
        mWeiboShareAPI.registerApp();

        authInfo = new AuthInfo(this.context, appKey, redirectUrl, scope);
    }

    /**
     * The result arrives through the assist activity. When getResultData returns null, no listener
     * method is called. An OK code whose data does not parse as JSON is reported as a share
     * failure rather than a success.
     */
    public static void onActivityResultData(int responseCode, Intent data, IResponseUIListener listener) {
        String responseData = WeiboShareAssistActivity.getResultData(responseCode, data);
        if (responseData != null) {
            // Any other code is passed to the listener unchanged, with the raw result data as its
            // message.
            if (responseCode == PassportConstant.ERR_CODE_OK) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseData);
                } catch (Exception ex) {
                    Logger.i(TAG, "[onActivityResultData] [share fail] ex=" + ex.getMessage());
                    listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, "分享失败");
                    return;
                }

                Logger.i(TAG, "[onActivityResultData] [share success]");
                listener.onSuccess(jsonObject);
            } else {
                Logger.i(TAG, "[onActivityResultData] [share fail] errCode=" + responseCode + ",errMsg=" + responseData);
                listener.onFail(responseCode, responseData);
            }
        }
    }

    /**
     * Writes nothing when no instance exists, so a later getInstance(Context, Bundle) would then
     * read null for all three values.
     */
    public static void saveInstanceState(Bundle bundle) {
        if (mInstance != null) {
            bundle.putString("appKey", mInstance.appKey);
            bundle.putString("redirectUrl", mInstance.redirectUrl);
            bundle.putString("scope", mInstance.scope);
        }
    }

    /**
     * Installs the forwarding listener only when none is set, so a listener already passed to
     * share is never replaced.
     */
    public static void staticGetListener() {
        if (mInstance != null && mInstance.listener == null) {
            mInstance.listener = mInstance.createResponseListener();
        }
    }

    public void clearInfo() {
        SharePrefs.getInstance(context).clear();
    }

    @Override
    public void share(final BaseShareObject object, IResponseUIListener listener) {
        // The network check runs before this.listener is assigned, so this failure goes only to
        // the listener passed in and the stored one is left as it was.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.i(TAG, "##share## [share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "网络不可用");
            return;
        }
        this.listener = listener;

        // The cast assumes the caller passed a WeiboShareObject; any other BaseShareObject
        // subclass throws ClassCastException here.
        final WeiboShareObject weiboObject = (WeiboShareObject) object;
        if (weiboObject.activity == null) {
            Logger.i(TAG, "##share## [share] [fail, because context is null]");
            listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "BaseShareObject中activity不能为空");
            return;
        }

        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        Logger.i(TAG, "##share## [share] type=" + weiboObject.shareType);
        if (weiboObject.shareType == ShareType.SHARE_TO_WEIBO_TYPE_TEXT) {
            if (TextUtils.isEmpty(weiboObject.text)) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "文本不能为空");
                return;
            }

            weiboMessage.textObject = buildTextObject(weiboObject);
        } else if (weiboObject.shareType == ShareType.SHARE_TO_WEIBO_TYPE_IMAGE) {
            if (!TextUtils.isEmpty(weiboObject.text)) {
                weiboMessage.textObject = buildTextObject(weiboObject);
            } else if (!isSupportClientShare()) {
                // 客户端不支持时，图文分享的文本不能为空
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "文本不能为空");
                return;
            }

            // buildImageObject prefers imageBmp over imagePath and returns null only when both are
            // missing.
            if (buildImageObject(weiboObject) == null) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "图片不能为空");
                return;
            }
            weiboMessage.imageObject = buildImageObject(weiboObject);
        } else {
            // For music, video and web page shares, text and image are added only when present. A
            // title of "" passes the null check, but buildMediaObject does not copy it.
            if (!TextUtils.isEmpty(weiboObject.text)) {
                weiboMessage.textObject = buildTextObject(weiboObject);
            }

            if (buildImageObject(weiboObject) != null) {
                weiboMessage.imageObject = buildImageObject(weiboObject);
            }

            if (weiboObject.title == null) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "标题不能为空");
                return;
            }
            if (weiboObject.description == null || weiboObject.description.equals("")) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "描述不能为空");
                return;
            } else if (weiboObject.thumbBmp == null) {
                this.listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "缩略图不能为空");
                return;
            }

            weiboMessage.mediaObject = buildMediaObject(weiboObject);
            // buildMediaObject has already reported the missing URL to the listener, so this
            // returns without a second callback.
            if (weiboMessage.mediaObject == null) {
                return;
            }
        }

        shareRequest = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id of the request.
        shareRequest.transaction = String.valueOf(System.currentTimeMillis());
        shareRequest.multiMessage = weiboMessage;

        // Nothing is sent here; the message waits in shareRequest until sendRequest is called with
        // an Activity.
        WeiboShareAssistActivity.start(weiboObject.activity);
    }

    @Override
    public boolean isInstalled(Activity act) {
        return isSupportClientShare();
    }

    public boolean isSupportClientShare() {
        // 微博客户端已安装且支持的API版本不低于10351
        boolean isSupport = mWeiboShareAPI != null && mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351;
        Logger.i(TAG, "[isSupportClientShare] isSupport=" + isSupport);
        return isSupport;
    }

    /**
     * Called with 0 for success, 1 for cancel and 2 for failure, as sendRequest's callbacks do for
     * the last two. Any other code matches no case, so the listener hears nothing. The assist
     * activity is finished first, even when no listener is set.
     */
    public void onResponse(int wbResponCode, String errMsg, boolean reuseWeiboActivity) {
        if (!reuseWeiboActivity) {
            WeiboShareAssistActivity.finishInstance();
        }

        if (listener == null) {
            Logger.e(TAG, "[onResponse] [listener is null]");
            return;
        }

        switch (wbResponCode) {
        case 0: // 成功
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ret", PassportConstant.ERR_CODE_USER_SHARE_SUCC);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The share is recorded before the listener hears of success.
            onShareSuccess(context, ShareManagerFactory.ProviderType.WEIBO.name());
            Logger.i(TAG, "[onResponse] [share success]");
            listener.onSuccess(jsonObject);
            break;
        case 1: // 取消
            Logger.i(TAG, "[onResponse] [share cancel]");
            listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "用户取消");
            break;
        case 2: // 失败
            Logger.i(TAG, "[onResponse] [share fail] errCode=" + wbResponCode + ",errMsg=" + errMsg);
            // On failure the listener receives the raw Weibo code 2 rather than a PassportConstant
            // code, together with the message passed in.
            listener.onFail(wbResponCode, errMsg);
            break;
        }
    }

    public void sendRequest(Activity activity) {
        // A missing saved token is sent as "" rather than null.
        final String token = SharePrefs.getInstance(context).getToken();
        mWeiboShareAPI.sendRequest(activity, shareRequest, authInfo, TextUtils.isEmpty(token) ? "" : token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                onResponse(2, e.getMessage(), false);
            }

            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                if (!TextUtils.isEmpty(token.getToken())) {
                    SharePrefs.getInstance(context).saveToken(token.getToken());
                }
            }

            @Override
            public void onCancel() {
                onResponse(1, null, false);
            }
        });
    }

    /**
     * Forwards every outcome to the assist activity as a result: success under ERR_CODE_OK with
     * the JSON as text, which onActivityResultData parses back into a JSONObject; failure under
     * its own code and message.
     */
    private IResponseUIListener createResponseListener() {
        return new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) {
                WeiboShareAssistActivity.setResultAndFinish(PassportConstant.ERR_CODE_OK, response.toString());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                WeiboShareAssistActivity.setResultAndFinish(errCode, errMsg);
            }
        };
    }

    @Override
    public void destroy() {
        Logger.i(TAG, "[destroy] [call] mContext=" + context + ", mListener=" + listener + ", mInstance=" + mInstance + ", mRequest=" + shareRequest
                + ", mWeiboShareAPI=" + mWeiboShareAPI);
        // Static fields are cleared as well, so any holder of the old instance loses the shared
        // API, and the next getInstance builds a fresh one.
        context = null;
        listener = null;
        shareRequest = null;
        mWeiboShareAPI = null;
        mInstance = null;
    }

    /**
     * @info {@link IShareManager.ShareType#SHARE_TO_WEIBO_TYPE_TEXT}
     */
    private TextObject buildTextObject(WeiboShareObject object) {
        TextObject textObject = new TextObject();
        textObject.text = object.text;
        return textObject;
    }

    /**
     * @info {@link IShareManager.ShareType#SHARE_TO_WEIBO_TYPE_IMAGE}
     */
    private ImageObject buildImageObject(WeiboShareObject object) {
        ImageObject imageObject = new ImageObject();
        // A bitmap takes precedence; imagePath is used only when no bitmap is set.
        if (object.imageBmp != null) {
            imageObject.setImageObject(object.imageBmp);
        } else if (!TextUtils.isEmpty(object.imagePath)) {
            imageObject.imagePath = object.imagePath;
        } else {
            return null;
        }
        return imageObject;
    }

    /**
     * @info {@link IShareManager.ShareType#SHARE_TO_WEIBO_TYPE_MUSIC}
     *       {@link IShareManager.ShareType#SHARE_TO_WEIBO_TYPE_VIDEO}
     *       {@link IShareManager.ShareType#SHARE_TO_WEIBO_TYPE_WEBPAGE}
     */
    private BaseMediaObject buildMediaObject(WeiboShareObject object) {
        BaseMediaObject mediaObject;
        // Each media type requires its own URL. When it is missing, the failure is reported here
        // through the listener and null is returned, which share treats as already handled.
        if (object.shareType == ShareType.SHARE_TO_WEIBO_TYPE_MUSIC) {
            mediaObject = new MusicObject();
            if (TextUtils.isEmpty(object.musicUrl)) {
                listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "音乐地址不能为空");
                return null;
            }
            ((MusicObject) mediaObject).actionUrl = object.musicUrl;
            if (!TextUtils.isEmpty(object.dataUrl))
                ((MusicObject) mediaObject).dataUrl = object.dataUrl;
            if (!TextUtils.isEmpty(object.dataHdUrl))
                ((MusicObject) mediaObject).dataHdUrl = object.dataHdUrl;
            // A duration of zero or less is not copied, so the media object keeps its default
            // duration.
            if (object.duration > 0)
                ((MusicObject) mediaObject).duration = object.duration;
            if (!TextUtils.isEmpty(object.defaultText))
                ((MusicObject) mediaObject).defaultText = object.defaultText;

        } else if (object.shareType == ShareType.SHARE_TO_WEIBO_TYPE_VIDEO) {
            mediaObject = new VideoObject();
            if (TextUtils.isEmpty(object.videoUrl)) {
                listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "视频地址不能为空");
                return null;
            }
            ((VideoObject) mediaObject).actionUrl = object.videoUrl;
            if (!TextUtils.isEmpty(object.dataUrl))
                ((VideoObject) mediaObject).dataUrl = object.dataUrl;
            if (!TextUtils.isEmpty(object.dataHdUrl))
                ((VideoObject) mediaObject).dataHdUrl = object.dataHdUrl;
            if (object.duration > 0)
                ((VideoObject) mediaObject).duration = object.duration;
            if (!TextUtils.isEmpty(object.defaultText))
                ((VideoObject) mediaObject).defaultText = object.defaultText;

        } else if (object.shareType == ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE) {
            mediaObject = new WebpageObject();
            if (TextUtils.isEmpty(object.webpageUrl)) {
                listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "网页地址不能为空");
                return null;
            }
            ((WebpageObject) mediaObject).actionUrl = object.webpageUrl;
        } else {
            mediaObject = null;
        }

        // Every built media object gets a fresh GUID as its identify value.
        mediaObject.identify = Utility.generateGUID();

        // Title and description are copied only when non-empty, and the thumbnail only when
        // present. share has already checked the description and thumbnail, but not an empty
        // title.
        if (!TextUtils.isEmpty(object.title)) {
            mediaObject.title = object.title;
        }
        if (!TextUtils.isEmpty(object.description)) {
            mediaObject.description = object.description;
        }
        if (object.thumbBmp != null) {
            mediaObject.setThumbImage(object.thumbBmp);
        }

        return mediaObject;
    }
}
