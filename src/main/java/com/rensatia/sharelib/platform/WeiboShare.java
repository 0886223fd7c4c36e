/*
 * Shares a source as a web page to Weibo through the passport SDK's share manager, using one
 * Bitmap for both the image and the thumbnail. share requires a source and a thumbnail set through
 * setThumbBitmap. shareToWeibo builds the manager with the app id, redirect URL and scope and
 * fills the share object. It then turns the SDK result into a ShareEvent broadcast through
 * ShareHelper.
 */
package com.rensatia.sharelib.platform;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.evrovan.passportsdk.share.entity.WeiboShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;

import org.json.JSONObject;

/**
 * Shares the source as a web page to Weibo.
 */
public class WeiboShare extends ShareAction {
    private static final String TAG = "WeiboShare";
    /**
     * Package-private field; the same Bitmap object becomes both the image and the thumbnail of
     * the share.
     */
    Bitmap thumbBitmap;

    @Override
    public ShareAction setThumbBitmap(Bitmap thumbBitmap){
        this.thumbBitmap = thumbBitmap;
        return this;
    }

    @Override
    public void share(Activity activity){
        if (null != shareSource) {
            // Without a thumbnail the share stops, and the ended broadcast lets a waiting page
            // callback be dropped.
            if (null != thumbBitmap) {
                shareToWeibo(activity, shareSource, thumbBitmap);
            } else {
                Log.e(TAG, "doShare: thumbBitmap is invalid");
                ShareHelper.broadcastShareEnded(activity);
            }
        } else Log.e(TAG, "doShare: IShareSource is invalid");
    }


    /**
     * Public and static, so it can be called directly with any bitmap, bypassing the null check in
     * share.
     */
    public static void shareToWeibo(final Activity activity, IShareSource source, Bitmap imageBmp) {
        AppidObject appid = new AppidObject();
        appid.appid = activity.getString(R.string.weibo_client_id);
        appid.redirectUrl = "https://api.weibo.com/oauth2/default.html";
        // The scope is one comma-separated list built from several literals.
        appid.scope = "allemail,direct_messages_read,"
                + "direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog,"
                + "invitation_write";

        final ShareManagerFactory factory = ShareManagerFactory
                .getInstance(activity);
        final IShareManager shareManager = factory.createShareManager(appid, ShareManagerFactory.ProviderType.WEIBO);

        WeiboShareObject object = new WeiboShareObject();
        object.shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE;
        object.activity = activity;
        // The title fills both text and title; the subtitle becomes the description.
        object.text = source.getTitleSS();
        object.title = source.getTitleSS();
        object.description = source.getSubTitleSS();
        object.webpageUrl = source.getShareUrlSS(ShareType.Weibo);
        object.imageBmp = imageBmp;
        object.thumbBmp = imageBmp;
        shareManager.share(object, new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "onSuccess() called with: result = [" + result + "]");
                // On success a short toast is shown before the event is broadcast; failures show
                // no toast.
                Toast.makeText(activity.getApplicationContext(), "微博分享成功", Toast.LENGTH_SHORT).show();

                ShareHelper.broadcastShareEvent(activity, new ShareEvent(100, "success", ShareType.Weibo));
                shareManager.destroy();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.d(TAG, "onFail() called with: errCode = [" + errCode + "], errMsg = [" + errMsg + "]");
                // Result codes: 101 when the SDK reports a user cancel, 102 for any other failure;
                // the manager is destroyed after either result.
                ShareHelper.broadcastShareEvent(activity, new ShareEvent(errCode == PassportConstant.ERR_CODE_USER_SHARE_CANCEL ? 101 : 102, "errCode = " + errCode + ",errMsg = " + errMsg, ShareType.Weibo));
                shareManager.destroy();
            }
        });
    }

}
