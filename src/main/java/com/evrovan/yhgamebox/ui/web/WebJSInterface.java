/*
 * Bridges JavaScript in an XWalkView page to native actions. Each @JavascriptInterface method
 * takes strings from the page, parses JSON with Gson where needed, and opens activities or starts
 * downloads, payments, gift requests or shares. Results go back to the page by evaluating a script
 * built around a callback name the page supplied. Some methods post view calls to the main thread
 * through GameBoxApp. gameInfo is set only by the four-argument constructor, and it gates the
 * share, download and play-tracking paths; from travels with navigation, stats and dialogs as the
 * source label.
 */
package com.evrovan.yhgamebox.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.rensatia.sharelib.core.ShareDialogLauncher;
import com.rensatia.sharelib.core.ShareHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.BusProvider;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.BigPicsInfo;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.Gift;
import com.evrovan.yhgamebox.pojo.WebPageInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.ui.activity.BigPicActivity;
import com.evrovan.yhgamebox.ui.activity.PullGiftSuccessDialogActivity;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.JsBridgeUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.evrovan.yhgamebox.utils.UpdateHelper;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class WebJSInterface {

    private static final String TAG = "WebJSInterface";

    /**
     * fetchGifts casts this to BaseActivity and updateAppVersion casts it to GameBoxXWalkActivity,
     * so those calls need an activity of that type.
     */
    Context mContext;

    XWalkView mXWalkView;

    /**
     * Null when the three-argument constructor is used. share and callFriends change its from and
     * attachment fields in place, so those values stay for later calls.
     */
    GameInfo gameInfo;

    String from;

    /**
     * Holds the most recent callback name passed to share or callFriends.
     */
    String shareCallBack;

    public WebJSInterface(String from, Context context, XWalkView mXWalkView) {
        this.from = from;
        this.mContext = context;
        this.mXWalkView = mXWalkView;
    }

    public WebJSInterface(String from, Context context, XWalkView mXWalkView, GameInfo info) {
        this.from = from;
        this.mContext = context;
        this.mXWalkView = mXWalkView;
        this.gameInfo = info;
    }

    @JavascriptInterface
    public void open(String game, String openType) {
        if (!TextUtils.isEmpty(game)) {
            GameInfo gameInfo = new Gson().fromJson(game, GameInfo.class);
            if ("inNewWindow".equalsIgnoreCase(openType)) {
                //new window open
                GameNavigationUtils.openWebGameById(from, mContext, gameInfo.getId());
            } else {
                //replace the Host loadUrl
                String url = gameInfo.getGameUrl();
                // The loadUrl call is posted to the main thread rather than made from the bridge
                // call.
                GameBoxApp.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mXWalkView.loadUrl(url);
                    }
                });
            }
        }

    }

    @JavascriptInterface
    public void openGameDetail(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            GameNavigationUtils.openGameByIdForPlay(from, mContext, gameId);
        }
    }

    @JavascriptInterface
    public void initPage(String pageInfo) {
        if (!TextUtils.isEmpty(pageInfo)) {
            try {
                Gson gson = new Gson();
                WebPageInfo info = gson.fromJson(pageInfo, WebPageInfo.class);
                if (info != null) {
                    BusProvider.getBus().post("tag_web_page_info", info);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void fetchGifts(final String gameId, final String channelNo, final String gameUrl) {
        if (channelNo != null && gameUrl != null) {
            // Binding to DESTROY ends the subscription when the activity is destroyed, so a late
            // reply does not open a dialog. mContext must be a BaseActivity here.
            LifecycleTransformer lifecycle =
                    ((BaseActivity) mContext).bindUntilEvent(ActivityEvent.DESTROY);
            GameApiClient client = GameApiClient.getInstance();
            client.getGift(lifecycle, gameId, channelNo, new NetworkSubscriber() {
                @Override
                public void onNext(Object o) {
                    if (o != null) {
                        DataInfo<Gift> dataInfo = (DataInfo<Gift>) o;
                        int code = dataInfo.getCode();
                        String msg = dataInfo.getMessage();
                        Gift gift = dataInfo.getDatas();
                        // Code 10000 with a gift counts as success. Any other reply shows the
                        // server's message as a toast instead.
                        if (10000 == code && gift != null) {
                            //领取成功
                            Intent intent = new Intent();
                            // The gift is tagged with this page's game before it is reported and
                            // before it is handed to the success dialog as a string.
                            gift.setGameId(gameId);
                            gift.setGameUrl(gameUrl);
                            PingBackReporter.getInstance().reportGiftEvent("detailgiftpull", gift);
                            intent.putExtra("intent_key_gift_info", gift.toString());
                            intent.putExtra("from",from);
                            intent.setClass(mContext, PullGiftSuccessDialogActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            ToastUtils.makeToast(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    //领取失败
                    Toast.makeText(mContext, "领取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @JavascriptInterface
    public void openBigPics(String picsPath, String pageIndex) {
        if (picsPath != null) {
            ArrayList<String> pics = new Gson().fromJson(picsPath, new TypeToken<ArrayList<String>>() {
            }.getType());
            BigPicsInfo info = new BigPicsInfo();
            info.setImgs(pics);
            try {
                // A non-numeric pageIndex throws here, and the catch below swallows it, so no
                // viewer opens.
                info.setIndex(Integer.parseInt(pageIndex));
                if (NetStatusReceiver.isConnected()) {
                    //传递当前页面的gameInfo
                    Object object = mXWalkView.getTag();
                    GameInfo gameInfo = null;
                    if (object != null) {
                        gameInfo = (GameInfo) object;
                    }

                    Intent intent = new Intent(mContext, BigPicActivity.class);
                    intent.putExtra("info", info);

                    if (gameInfo != null) {
                        intent.putExtra("gameInfo", gameInfo);
                    }
                    mContext.startActivity(intent);
                } else {
                    // When offline, a busy toast is shown instead of opening the viewer.
                    ToastUtils.makeToastFromResId(mContext, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception E) {
                E.printStackTrace();
            }

        }
    }

    @JavascriptInterface
    public void updateAppVersion(String force) {
        GameBoxXWalkActivity activity = (GameBoxXWalkActivity) mContext;
        if ("1".equals(force)) {
            UpdateHelper updateHelper = UpdateHelper.getInstance();
            updateHelper.checkUpdateAndDownload(activity);
        } else {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void isInstallApp(final String pkg, final String jsCallBack, final String uri) {
        if (!TextUtils.isEmpty(pkg)) {
            Intent pkgIntent = JsBridgeUtils.getLaunchIntent(mContext, pkg);
            // "1" when the package has a launch intent, otherwise "0".
            String value = "0";
            if (pkgIntent != null) {
                value = "1";
            }
            final StringBuilder sBuilder = new StringBuilder();
            // Builds jsCallBack("value",uri) with uri inserted as is, so the page must pass a
            // JavaScript expression. For example, onCheck with "'x'" on an installed package gives
            // onCheck("1",'x').
            sBuilder.append(jsCallBack).append("(").append("\"").append(value).append("\"").append(",")
                    .append(uri).append(")");

            GameBoxApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // KitKat and later use evaluateJavascript; older versions fall back to loading
                    // a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mXWalkView.evaluateJavascript(sBuilder.toString(), null);
                    } else {
                        mXWalkView.loadUrl("javascript:" + sBuilder.toString());
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void openApp(String packagename) {
        if (!TextUtils.isEmpty(packagename)) {
            JsBridgeUtils.launchApp(mContext, packagename);
            // Play is tracked only when this bridge was built with a GameInfo; the launch happens
            // either way.
            if (gameInfo != null) {
                StatTracker.getInstance().trackPlayInstallGame(gameInfo.getName(), from);
            }
        }

    }

    @JavascriptInterface
    public void downloadFile(String downUrl, String filename) {
        // Nothing happens when offline, when downUrl is empty, or when gameInfo is null; the page
        // gets no feedback in any of these cases.
        if (NetStatusReceiver.isConnected()) {
            if (TextUtils.isEmpty(downUrl)) {
                return;
            }
            if (gameInfo != null) {
                JsBridgeUtils.handleDownloadClick(from, mContext, gameInfo.getId(), downUrl,filename, gameInfo.getName(),gameInfo.getPkgDetail(),gameInfo.getIconImg(),gameInfo.getShortDescription(),gameInfo.getGameSize());
            }
        }
    }

    @JavascriptInterface
    public void joinQQGroup(String qqUrl) {
        if (!TextUtils.isEmpty(qqUrl)) {
            // The URL is passed on with a fixed webpage source label.
            ApkInstaller.joinQQGroup(qqUrl, mContext, "webpage", "com.evrovan.yhgamebox-webpage");
        }
    }

    //支付入口
    @JavascriptInterface
    public void activatePay(String appid, String token, String notifyUrl) {
        // Same as the four-argument form with a null channel.
        JsBridgeUtils.startPayFromXWalk(mContext, mXWalkView, appid, token, notifyUrl, null);
    }

    @JavascriptInterface
    public void activatePay(String appid, String token, String notifyUrl, String channel) {
        JsBridgeUtils.startPayFromXWalk(mContext, mXWalkView, appid, token, notifyUrl, channel);
    }

    //alias of activatePay
    @JavascriptInterface
    public void sogouPay(String appid, String token, String notifyUrl) {
        JsBridgeUtils.startPayFromXWalk(mContext, mXWalkView, appid, token, notifyUrl, null);
    }

    /**
     * 分享功能
     *
     * @param shareAttach 分享参数(游戏统计参数)
     * @param callBack    成功回调函数 | 为空表示不需要回调
     */
    @JavascriptInterface
    public void share(String shareAttach, String callBack) {
        // Without gameInfo no dialog opens, but a non-empty callBack is still registered for the
        // next share event.
        if (gameInfo != null) {
            gameInfo.setFrom("ingame");
            gameInfo.setThirdshareattach(shareAttach); //通过Game info 将native统计参数传递给分享界面

            ShareDialogLauncher.startShareDialog(mContext, gameInfo);
        }
        if (!TextUtils.isEmpty(callBack)) {
            shareCallBack = callBack;
            callbackOnNextShare(callBack);
        }
    }

    /**
     * 邀请功能
     *
     * @param friendsScore 邀请参数，为空时不打开分享界面
     * @param callBack     成功回调函数 | 为空表示不需要回调
     */
    @JavascriptInterface
    public void callFriends(String friendsScore, String callBack) {
        // The dialog needs both a non-empty friendsScore and a gameInfo. The callback is
        // registered whenever callBack is non-empty, whether or not a dialog opened.
        if (!TextUtils.isEmpty(friendsScore) && gameInfo != null) {
            gameInfo.setFrom("ingame");
            gameInfo.setCallFriends(friendsScore); //通过Game info 将native统计参数传递给分享界面

            ShareDialogLauncher.startShareDialog(mContext, gameInfo);
        }
        if (!TextUtils.isEmpty(callBack)) {
            shareCallBack = callBack;
            callbackOnNextShare(callBack);
        }
    }

    /** The page's callBack gets the result of the share it started. */
    private void callbackOnNextShare(String callBack) {
        // ShareHelper supplies the finished script, which is evaluated in the view as is.
        ShareHelper.callbackOnNextShareEvent(mContext, callBack, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String script) {
                mXWalkView.evaluateJavascript(script, null);
            }
        });
    }
}
