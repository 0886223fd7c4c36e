/*
 * Shares a source as a web page to a WeChat chat or to Moments through the passport SDK's share
 * manager, with a thumbnail given as bytes that must be present. share checks the source and the
 * thumbnail. doShare then builds the manager and returns early with a toast and an ended broadcast
 * when WeChat is missing. Otherwise it fills a WeChatShareObject, sends it, and turns the SDK
 * result into a ShareEvent broadcast through ShareHelper.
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
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;

import org.json.JSONObject;

/**
 * Shares the source as a web page to a WeChat chat or to Moments.
 */
public class WechatShare extends ShareAction {
    private static final String TAG = "WechatShare";
    private boolean shareToMoments;
    private byte[] thumbBytes;

    /**
     * Overrides the ShareAction setter by delegating to storeThumbBytes, which returns the
     * WechatShare type so setShareToMoments can follow in a chain.
     */
    @Override
    public ShareAction setThumbBytes(byte[] bytes) {
        return storeThumbBytes(bytes);
    }

    public WechatShare storeThumbBytes(byte[] bytes) {
        // The array reference is kept as given, so later changes the caller makes to it show up in
        // the shared thumbnail.
        this.thumbBytes = bytes;
        return this;
    }

    public WechatShare setShareToMoments(boolean shareToMoments) {
        this.shareToMoments = shareToMoments;
        return this;
    }

    @Override
    public void share(Activity activity) {
        if (null != shareSource) {
            // A null or empty thumbnail stops the share and broadcasts that it ended, so a waiting
            // page callback is dropped.
            if (null != thumbBytes && thumbBytes.length > 0) {
                if (shareToMoments) {
                    shareToMoments(activity, shareSource, thumbBytes);
                } else {
                    shareToWechat(activity, shareSource, thumbBytes);
                }
            } else {
                Log.e(TAG, "doShare: thumbByte is invalid");
                ShareHelper.broadcastShareEnded(activity);
            }
        } else Log.e(TAG, "doShare: IShareSource is invalid");
    }

    private static void shareToWechat(Activity activity, IShareSource shareSource, byte[] thumbByte) {
        doShare(activity, shareSource, thumbByte, false);
    }

    private static void shareToMoments(Activity activity, IShareSource shareSource, byte[] thumbByte) {
        doShare(activity, shareSource, thumbByte, true);
    }

    private static void doShare(Activity activity, IShareSource source, byte[] thumbByte, boolean toMoments) {
        ShareManagerFactory factory = ShareManagerFactory.getInstance(activity);
        AppidObject appid = new AppidObject();
        appid.appid = activity.getString(R.string.wechat_client_id);
        final IShareManager shareManager = factory.createShareManager(appid, ShareManagerFactory.ProviderType.WECHAT);

        if (!shareManager.isInstalled(activity)) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplication().getString(R.string.wechat_not_installed), Toast.LENGTH_SHORT).show();
            ShareHelper.broadcastShareEnded(activity);
            return;
        }

        WeChatShareObject object = new WeChatShareObject();
        object.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE;
        object.title = source.getTitleSS();
        // scene is a boolean here: true targets Moments, false targets a chat.
        object.scene = toMoments;
        object.description = source.getSubTitleSS();
        // The same flag picks the ShareType passed to the source for the URL and named in the
        // event, e.g. toMoments true gives ShareType.Moments.
        object.webpageUrl = source.getShareUrlSS(toMoments ? ShareType.Moments : ShareType.Wechat);
        object.thumbByte = thumbByte;
        shareManager.share(object, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "onSuccess() called with: result = [" + result + "]");
                ShareHelper.broadcastShareEvent(activity, new ShareEvent(100, "success", toMoments ? ShareType.Moments : ShareType.Wechat));
                shareManager.destroy();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.d(TAG, "onFail() called with: errCode = [" + errCode + "], errMsg = [" + errMsg + "]");
                // Result codes: 100 for success, 101 when the SDK reports a user cancel, 102 for
                // any other failure; the manager is destroyed after either result.
                ShareHelper.broadcastShareEvent(activity, new ShareEvent(errCode == PassportConstant.ERR_CODE_USER_SHARE_CANCEL ? 101 : 102, "errCode = " + errCode + ",errMsg = " + errMsg, toMoments ? ShareType.Moments : ShareType.Wechat));
                shareManager.destroy();
            }
        });
    }


}
