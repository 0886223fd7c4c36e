/*
 * Shares a source's title, subtitle, URL and image URL to QQ or to QZone through the passport
 * SDK's share manager. share picks the target from shareToQq, which stays false unless
 * setShareToQq is called, so the default target is QZone. shareWithType builds the manager and
 * stops with a toast and an ended broadcast when QQ is missing. Otherwise it reports the SDK
 * result through ShareHelper.broadcastShareEvent.
 */
package com.rensatia.sharelib.platform;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.rensatia.sharelib.R;
import com.rensatia.sharelib.core.ShareEvent;
import com.rensatia.sharelib.core.ShareHelper;
import com.rensatia.sharelib.model.IShareSource;
import com.rensatia.sharelib.model.ShareAction;
import com.rensatia.sharelib.model.ShareType;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;

import org.json.JSONObject;

/**
 * Shares the source to QQ or QZone through the Sogou passport SDK.
 */
public class QqShare extends ShareAction {
    private static final String TAG = "QQShare";
    private boolean shareToQq;


    /**
     * Returns this so the flag can be set in a chain before share.
     */
    public QqShare setShareToQq(boolean shareToQq) {
        this.shareToQq = shareToQq;
        return this;
    }

    @Override
    public void share(Activity activity) {
        // shareSource comes from ShareAction and must be set before share; without it only an
        // error is logged.
        if (null != shareSource) {
            if (shareToQq) {
                shareToQq(activity, shareSource);
            } else {
                shareToQzone(activity, shareSource);
            }
        } else Log.e(TAG, "doShare: IShareSource is invalid");
    }

    private static void shareToQq(Activity activity, IShareSource shareSource) {
        shareWithType(activity, shareSource, IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT);
    }

    private static void shareToQzone(Activity activity, IShareSource shareSource) {
        shareWithType(activity, shareSource, IShareManager.ShareType.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
    }
    private static void shareWithType(Activity activity, IShareSource source, IShareManager.ShareType shareType) {
        ShareManagerFactory factory = ShareManagerFactory.getInstance(activity);
        AppidObject appid = new AppidObject();
        appid.appid = activity.getString(R.string.qq_client_id);
        final IShareManager shareManager = factory.createShareManager(appid, ShareManagerFactory.ProviderType.QQ);
        if(!shareManager.isInstalled(activity)) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.qq_not_installed), Toast.LENGTH_SHORT).show();
            // The ended broadcast lets ShareHelper drop a waiting page callback instead of leaving
            // it registered.
            ShareHelper.broadcastShareEnded(activity);
            return;
        }

        QQShareObject object = new QQShareObject();
        object.activity = activity;
        object.shareType = shareType;
        object.title = source.getTitleSS();
        object.summary = source.getSubTitleSS();
        // The SDK type is mapped to the library's ShareType so the source can give a URL per
        // target and the event names the target. The two callers pass only the two mapped types,
        // so they never reach Unknown.
        ShareType type = ShareType.Unknown;
        if (IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT == shareType) {
            type = ShareType.QQ;
        } else if (IShareManager.ShareType.SHARE_TO_QZONE_TYPE_IMAGE_TEXT == shareType) {
            type = ShareType.QZone;
        }
        object.targetUrl = source.getShareUrlSS(type);
        // Copied into a final local so the anonymous listener can capture it.
        final ShareType eventType = type;
        object.imageUrl = source.getImgUrlSS();

        shareManager.share(object, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "onSuccess() called with: result = [" + result + "]");
                ShareHelper.broadcastShareEvent(activity, new ShareEvent(100, "success", eventType));
                // The manager is destroyed after each result, success or failure.
                shareManager.destroy();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.d(TAG, "onFail() called with: errCode = [" + errCode + "], errMsg = [" + errMsg + "]");
                // Result codes: 100 for success, 101 when the SDK reports a user cancel, 102 for
                // any other failure, with the SDK code and message kept in the text.
                ShareHelper.broadcastShareEvent(activity, new ShareEvent(errCode == PassportConstant.ERR_CODE_USER_SHARE_CANCEL ? 101 : 102, "errCode = " + errCode + ",errMsg = " + errMsg, eventType));
                shareManager.destroy();
            }
        });
    }

}
