/*
 * Shares to QQ or Qzone by building a request Bundle for the chosen share type and handing it,
 * together with a target (1 for QQ, 2 for Qzone) and the app id, to QQShareAssistActivity. share()
 * checks the network, the caller's activity and QQ support in that order, and reports each failure
 * to the listener it was given. Only after these checks does it store that listener, which
 * handleShareResult later uses to turn the result Bundle into onSuccess or onFail. destroy clears
 * the context, listener and singleton, so the next getInstance builds a fresh manager.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.QQShareAssistActivity;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareManager extends ShareManagerImpl {

    /**
     * Shared by getInstance, so the app id given on later calls is ignored until destroy resets
     * this to null.
     */
    private static QQShareManager instance = null;
    private Context context;
    /**
     * Listener of the most recent share that passed its checks. A later share replaces it, so only
     * the latest caller hears about results.
     */
    private IResponseUIListener listener;
    private String mobileAppId;

    /**
     * Extra keys used with QQShareAssistActivity. handleShareResult reads SHARE_RESULT and, on
     * failure, an ERR_DATA bundle holding ERR_CODE and ERR_MSG.
     */
    public static final String SHARE_RESULT = "share.result";
    public static final String SHARE_TYPE = "share.type";
    public static final String APPID = "qq_share_id";
    public static final String EXTRA_DATA = "qq.share.extra.data";
    public static final String FROM = "start_from";
    public static final String FROM_SDK = "sdk_QQShareManager";
    public static final String ERR_CODE = "error_code";
    public static final String ERR_MSG = "error_msg";
    public static final String ERR_DATA = "error_data";

    /**
     * Target passed to startShare. In share() it stays -1 when the share type matches no QQ or
     * Qzone case.
     */
    public static final int TYPE_SHARE_QQ = 1;
    public static final int TYPE_SHARE_QZONE = 2;

    /**
     * Values expected under SHARE_RESULT. Any other value, including the -1 default for a missing
     * key, falls through the switch and the listener gets no call.
     */
    public static final int RESULT_CANCEL = 3;
    public static final int RESULT_SUCCESS = 4;
    public static final int RESULT_FAIL = 5;

    /**
     * The same code that ShareManagerFactory.onActivityResultData sends to this class.
     */
    public static final int SHARE_REQUEST_CODE = 6;



    public static synchronized IShareManager getInstance(Context context, String mobileAppId) {
        if (instance == null) {
            instance = new QQShareManager(context, mobileAppId);
        }
        return instance;
    }

    /**
     * 处理返回结果,结果由handleShareResult处理,此处不做处理
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data,
                                            IResponseUIListener responseUIListener) {
    }

    private QQShareManager(Context context, String mobileAppId) {
        this.context = context.getApplicationContext();
        this.mobileAppId = mobileAppId;
        Logger.i("QQShareManager", String.format("[QQShareManager] mContext=%s, mobileAppId=%s", this.context, mobileAppId));
        ConfigUtils.checkArgs("[QQShareManager] appId", mobileAppId);
    }

    // 处理分享结果
    public void handleShareResult(int resultCode, Bundle data) {
        // listener为空
        if (listener == null) {
            Logger.i("QQShareManager", "[handleShareResult] [listener is null]");
            return;
        }
        JSONObject t = null;
        // Any result code other than RESULT_OK is reported as a user cancel.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Logger.i("QQShareManager", "[handleShareResult] [data is null]");
                listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, "handleShareResult data is null");
                return;
            }
            int result = data.getInt(SHARE_RESULT, -1);
            switch (result) {
                case RESULT_SUCCESS: {
                    t = new JSONObject();
                    try {
                        t.put("ret", PassportConstant.ERR_CODE_USER_SHARE_SUCC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // ShareManagerImpl's success hook runs with the provider name "QQ" before the
                    // listener is told.
                    onShareSuccess(context, ShareManagerFactory.ProviderType.QQ.name());
                    Logger.i("QQShareManager", "[handleShareResult] [share success]");
                    listener.onSuccess(t);
                    break;
                }
                case RESULT_CANCEL: {
                    Logger.i("QQShareManager", "[handleShareResult] [user cancel]");
                    listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "user cancel qq share");
                    break;
                }
                case RESULT_FAIL: {
                    // Provider error details are passed on when present; otherwise a generic
                    // share-fail code is used.
                    Bundle errorData = data.getBundle(ERR_DATA);
                    Logger.i("QQShareManager", "[handleShareResult] [share fail] bundle=" + data.toString());
                    if (errorData != null) {
                        // If the error bundle lacks these keys, Bundle defaults apply and the
                        // listener gets code 0 and a null message.
                        listener.onFail(errorData.getInt(ERR_CODE), errorData.getString(ERR_MSG));
                    } else {
                        listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, "qq params error");
                    }
                    break;
                }
            }
        } else {
            Logger.i("QQShareManager", "[handleShareResult] [user cancel]");
            listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "user cancel qq share");
        }
    }

    @Override
    public boolean isInstalled(Activity context) {
        // Returns false after destroy has cleared the stored context. Otherwise a new Tencent
        // instance is created on each call from the stored app id.
        if (context == null || this.context == null) {
            return false;
        } else {
            Tencent tencent = Tencent.createInstance(mobileAppId, this.context);
            return tencent.isSupportSSOLogin(context);
        }
    }

    @Override
    public void share(BaseShareObject object, IResponseUIListener listener) {
        // 检测网络是否可用
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.i("QQShareManager", "##share## [share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "网络不可用");
            return;
        }

        // 检查参数
        QQShareObject qqShareObject = (QQShareObject)object;
        if (qqShareObject.activity == null) {
            Logger.i("QQShareManager", "##share## [share] [fail, because context is null]");
            listener.onFail(PassportConstant.ERR_CODE_QQ_PARAM_ERR, "BaseShareObject中activity不能为空");
            return;
        }

        // QQ是否安装
        if (!isInstalled(qqShareObject.activity)) {
            Logger.i("QQShareManager", "##share## [share] [fail, qq not installed]");
            listener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, "QQ客户端未安装");
            return;
        }

        // 设置回调
        this.listener = listener;
        int TYPE = -1;
        Bundle params = null;
        // 根据类型分享
        if (qqShareObject.shareType == IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT) {
            params = buildImageTextBundle(qqShareObject);
            TYPE = TYPE_SHARE_QQ;
        } else if (qqShareObject.shareType == IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE) {
            params = buildImageBundle(qqShareObject);
            // A null result means buildImageBundle has already reported the missing image path, so
            // the share stops without starting the assist activity.
            if (params == null) {
                return;
            }
            TYPE = TYPE_SHARE_QQ;
        } else if (qqShareObject.shareType == IShareManager.ShareType.SHARE_TO_QQ_TYPE_AUDIO) {
            params = buildAudioBundle(qqShareObject);
            TYPE = TYPE_SHARE_QQ;
        } else if (qqShareObject.shareType == IShareManager.ShareType.SHARE_TO_QQ_TYPE_APP) {
            params = buildAppBundle(qqShareObject);
            TYPE = TYPE_SHARE_QQ;
        } else if (qqShareObject.shareType == IShareManager.ShareType.SHARE_TO_QZONE_TYPE_IMAGE_TEXT) {
            params = buildQzoneImageTextBundle(qqShareObject);
            TYPE = TYPE_SHARE_QZONE;
        } else if (qqShareObject.shareType == IShareManager.ShareType.SHARE_TO_QZONE_TYPE_APP) {
            params = buildQzoneAppBundle(qqShareObject);
            TYPE = TYPE_SHARE_QZONE;
        }
        // For an unmatched share type, params stays null and TYPE stays -1, and the activity is
        // still started with them.
        Logger.i("QQShareManager", "##share## [share] type=" + qqShareObject.shareType);
        Intent intent = new Intent(qqShareObject.activity, QQShareAssistActivity.class);
        intent.putExtra(FROM, FROM_SDK);
        // The assist activity is launched from the caller's activity and receives the target, the
        // app id and the built params; its outcome is handled by handleShareResult.
        QQShareAssistActivity.startShare(qqShareObject.activity, intent, TYPE, mobileAppId, params);
    }

    @Override
    public void destroy() {
        Logger.i("QQShareManager", "[destroy] [call] mContext=" + context + ", mListener=" + listener + ", mInstance=" + instance);
        // Clearing the static instance lets the next getInstance build a new manager with a new
        // context and app id.
        context = null;
        listener = null;
        instance = null;
    }

    // 构建分享的图文bundle
    private Bundle buildImageTextBundle(QQShareObject object) {
        Bundle params = new Bundle();
        // 图文
        params.putInt("req_type", 1);
        params.putString("title", object.title);
        params.putString("summary", object.summary);
        params.putString("targetUrl", object.targetUrl);
        params.putString("imageUrl", object.imageUrl);
        params.putInt("cflag", 2);
        return params;
    }

    // 构建分享的图片bundle
    private Bundle buildImageBundle(QQShareObject object) {
        Bundle params = new Bundle();
        // An image share needs a path, so an empty or null imageUrl is reported through the stored
        // listener, which share sets before calling this builder.
        if (TextUtils.isEmpty(object.imageUrl)) {
            listener.onFail(PassportConstant.ERR_CODE_QQ_PARAM_ERR, "图片路径错误");
            return null;
        }
        params.putInt("req_type", 5);
        // The same imageUrl field is sent here under imageLocalUrl, as a local path, rather than
        // under imageUrl.
        params.putString("imageLocalUrl", object.imageUrl);
        params.putInt("cflag", 2);
        return params;
    }

    // 构建分享的音频bundle
    private Bundle buildAudioBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putString("title", object.title);
        // 分享的内容跳转到第三方页面的url
        params.putString("targetUrl", object.targetUrl);
        // 消息摘要
        params.putString("summary", object.summary);
        // 图片地址
        params.putString("imageUrl", object.imageUrl);
        // 音频地址
        params.putString("audio_url", object.audioUrl);
        // 分享类型为音频
        params.putInt("req_type", 2);
        params.putInt("cflag", 2);
        return params;
    }

    // 构建分享的APP bundle
    private Bundle buildAppBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putInt("req_type", 6);
        params.putString("title", object.title);
        params.putString("summary", object.summary);
        params.putString("imageUrl", object.imageUrl);
        params.putInt("cflag", 2);
        return params;
    }

    // 构建Qzone分享的图文内容
    private Bundle buildQzoneImageTextBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putString("title", object.title);
        params.putString("summary", object.summary);
        params.putString("targetUrl", object.targetUrl);
        // Qzone takes images as a list, so the single imageUrl becomes a one-element list; a null
        // imageUrl is added as a null entry.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(object.imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        params.putInt("req_type", 1);
        return params;
    }

    // 构建Qzone分享的APP内容
    private Bundle buildQzoneAppBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putString("title", object.title);
        params.putString("summary", object.summary);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(object.imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        // Unlike the Qzone image-text variant, the app share sends no targetUrl.
        params.putInt("req_type", 6);
        return params;
    }
}
