/*
 * Exposes native actions to JavaScript in a WebView: each @JavascriptInterface method takes
 * strings from the page, parses JSON with Gson where needed, and then starts an activity, calls a
 * helper, posts to the event bus or answers by running script in the same WebView. Android
 * delivers bridge calls on a background thread, so the methods that load URLs or evaluate script
 * post that work through GameBoxApp.postToMainThread. The optional gameInfo given at construction
 * is shared by openApp, downloadFile, share and callFriends. share and callFriends change it in
 * place before opening the share dialog.
 */
package com.evrovan.yhgamebox.ui.web.defaultCore;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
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
import com.evrovan.yhgamebox.ui.web.GameBoxXWalkActivity;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.JsBridgeUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.evrovan.yhgamebox.utils.UpdateHelper;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;

public class WebDefaultCoreJSInterface {

    private static final String tag = "WebDefaultCoreJSInterface";
    /**
     * Source label passed on to navigation, download and stat calls, and put into the gift dialog
     * intent.
     */
    String from;
    Context mContext;
    WebView mWebview;
    /**
     * Game the page belongs to. It is null when the three-argument constructor is used.
     */
    GameInfo gameInfo;
    /**
     * Holds the most recent callback name passed to share or callFriends.
     */
    String shareCallBack;

    public WebDefaultCoreJSInterface(String from, Context context, WebView webview, GameInfo gameInfo) {
        this.from = from;
        this.mContext = context;
        this.mWebview = webview;
        this.gameInfo = gameInfo;
    }

    /**
     * Leaves gameInfo null, so downloadFile does nothing, openApp skips its stat and share opens
     * no dialog.
     */
    public WebDefaultCoreJSInterface(String from, Context context, WebView webview) {
        this.from = from;
        this.mContext = context;
        this.mWebview = webview;
    }

    /**
     * With type "inNewWindow" (any case), only the parsed id is used to open a new web game
     * screen. Any other type, null included, loads the game's URL in this WebView.
     */
    @JavascriptInterface
    public void open(String jsonString, final String type) {
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            final GameInfo gameInfo = gson.fromJson(jsonString, GameInfo.class);
            if ("inNewWindow".equalsIgnoreCase(type)) {
                GameNavigationUtils.openWebGameById(from, mContext, gameInfo.getId());
            } else {
                final String gameUrl = gameInfo.getGameUrl();
                // loadUrl must run on the main thread, while the bridge call arrives on a
                // background one.
                GameBoxApp.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebview.loadUrl(gameUrl);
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

    /**
     * Page metadata is broadcast under "tag_web_page_info" to whichever screen listens. Malformed
     * JSON is only logged, and an empty string or a JSON null posts nothing.
     */
    @JavascriptInterface
    public void initPage(String pageInfo) {
        if (!TextUtils.isEmpty(pageInfo)) {
            try {
                Gson gson = new Gson();
                WebPageInfo webPageInfo = gson.fromJson(pageInfo, WebPageInfo.class);
                if (webPageInfo != null) {
                    BusProvider.getBus().post("tag_web_page_info", webPageInfo);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void fetchGifts(final String gameId, String giftId, final String gameUrl) {
        // gameId may be null, but a missing giftId or gameUrl ends the call before any request is
        // sent.
        if (null == giftId || null == gameUrl) {
            return;
        }

        // Binding the request to the activity's DESTROY event drops the response once the page's
        // activity is gone. mContext must be a BaseActivity for this cast.
        LifecycleTransformer activityEventLifecycleProvider = ((BaseActivity) mContext).bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getGift(activityEventLifecycleProvider, gameId, giftId, new NetworkSubscriber() {

            @Override
            public void onNext(Object o) {
                DataInfo<Gift> dataInfo = (DataInfo<Gift>) o;
                handleGiftResponse(dataInfo);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.makeToastFromResId(mContext, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
            }

            public void handleGiftResponse(DataInfo<Gift> dataInfo) {
                if (dataInfo != null) {
                    int code = dataInfo.getCode();
                    String message = dataInfo.getMessage();
                    Gift datas = dataInfo.getDatas();
                    // Code 10000 with a gift body counts as success. Any other code shows the
                    // server message as a toast.
                    if (10000 == code && datas != null) {
                        Intent intent = new Intent();
                        // The page's game id and URL are copied onto the gift before it is
                        // reported and handed to the dialog as its toString text.
                        datas.setGameId(gameId);
                        datas.setGameUrl(gameUrl);
                        PingBackReporter.getInstance().reportGiftEvent("detailgiftpull", datas);
                        intent.putExtra("intent_key_gift_info", datas.toString());
                        intent.putExtra("from", from);
                        intent.setClass(mContext, PullGiftSuccessDialogActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        ToastUtils.makeToast(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void openBigPics(String imgs, String index) {
        // imgs is a JSON array of image URLs. For example, ["a.jpg","b.jpg"] with index "1" opens
        // the viewer on the second picture.
        if (null != imgs) {
            Gson gson = new Gson();
            ArrayList<String> picsUrl = gson.fromJson(imgs, new TypeToken<ArrayList<String>>() {
            }.getType());
            BigPicsInfo bigPicsInfo = new BigPicsInfo();
            bigPicsInfo.setImgs(picsUrl);
            // A non-numeric index throws NumberFormatException, so the method returns without
            // opening anything. The same catch also covers a tag that is not a GameInfo.
            try {
                int indexInt = Integer.parseInt(index);
                bigPicsInfo.setIndex(indexInt);
                if (NetStatusReceiver.isConnected()) {
                    //从WebView的tag取游戏详情页信息
                    Object objectGame = mWebview.getTag();
                    GameInfo gameInfo = null;
                    // When the WebView carries no tag, the viewer starts without game info.
                    if (objectGame != null) {
                        gameInfo = (GameInfo) objectGame;
                    }

                    Intent intentBigPic = new Intent(mContext, BigPicActivity.class);
                    intentBigPic.putExtra("info", bigPicsInfo);
                    if (gameInfo != null) {
                        intentBigPic.putExtra("gameInfo", gameInfo);
                    }
                    mContext.startActivity(intentBigPic);


                } else {
                    ToastUtils.makeToastFromResId(mContext, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }


    @JavascriptInterface
    public void updateAppVersion(String parameterJson) {
        // This cast requires the bridge to be created with a GameBoxXWalkActivity as its context.
        GameBoxXWalkActivity webActivity = (GameBoxXWalkActivity) mContext;
        // Only the exact string "1" starts the update check. Anything else, null included, closes
        // the web screen.
        if ("1".equals(parameterJson)) {
            UpdateHelper.getInstance().checkUpdateAndDownload(webActivity);
        } else {
            webActivity.finish();
        }
    }


    /**
     * Answers the page by calling the named JavaScript function with "1" or "0", with parameterJs
     * appended verbatim as the second argument. For example, callback onInst with parameter {a:1}
     * for an installed package runs onInst("1",{a:1}). An empty package name gets no answer at
     * all.
     */
    @JavascriptInterface
    public void isInstallApp(String packageName, String isInstallCallback, String parameterJs) {
        if (!TextUtils.isEmpty(packageName)) {
            // Having a launch intent for the package is taken as proof that it is installed.
            if (JsBridgeUtils.getLaunchIntent(mContext, packageName) != null) {
                final StringBuilder script = new StringBuilder();
                script.append(isInstallCallback);
                script.append("(");
                script.append("\"").append("1").append("\"");
                script.append(",").append(parameterJs).append(")");
                GameBoxApp.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript exists from API 19. Older versions run the same text
                        // through a javascript: URL.
                        if (Build.VERSION.SDK_INT >= 19) {
                            mWebview.evaluateJavascript(script.toString(), null);
                        } else {
                            mWebview.loadUrl("javascript:" + script.toString());
                        }
                    }
                });
            } else {
                final StringBuilder script = new StringBuilder();
                script.append(isInstallCallback);
                script.append("(");
                script.append("\"").append("0").append("\"");
                script.append(",").append(parameterJs).append(")");
                GameBoxApp.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 19) {
                            mWebview.evaluateJavascript(script.toString(), null);
                        } else {
                            mWebview.loadUrl("javascript:" + script.toString());
                        }
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void openApp(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            JsBridgeUtils.launchApp(mContext, packageName);
            // The launch is counted under the game's name only when the bridge was built with a
            // game.
            if (gameInfo != null) {
                StatTracker.getInstance().trackPlayInstallGame(gameInfo.getName(), from);
            }
        }
    }

    @JavascriptInterface
    public void downloadFile(String downloadUrl, String parameterJson) {
        // When offline, with an empty URL, or with no game attached, the click is ignored without
        // any feedback.
        if (NetStatusReceiver.isConnected()) {
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }
            if (this.gameInfo != null) {
                GameInfo gameInfo = this.gameInfo;
                JsBridgeUtils.handleDownloadClick(from, mContext, gameInfo.getId(), downloadUrl,
                        parameterJson, gameInfo.getName(), gameInfo.getPkgDetail(), gameInfo.getIconImg(), gameInfo
                                .getShortDescription(), gameInfo.getGameSize());
            }
        }
    }


    @JavascriptInterface
    public void joinQQGroup(String qqKey) {
        if (!TextUtils.isEmpty(qqKey)) {
            // Fixed source labels mark the request as coming from a web page.
            ApkInstaller.joinQQGroup(qqKey, mContext, "webpage", "com.evrovan.yhgamebox-webpage");
        }
    }

    /**
     * Both activatePay overloads and sogouPay go through one helper. The three-argument forms pass
     * a null pay type.
     */
    @JavascriptInterface
    public void activatePay(String params, String identifier, String callBack) {
        JsBridgeUtils.startPayFromWebView(mContext, mWebview, params, identifier, callBack, null);
    }

    @JavascriptInterface
    public void activatePay(String params, String identifier, String callBack, String paytype) {
        JsBridgeUtils.startPayFromWebView(mContext, mWebview, params, identifier, callBack, paytype);
    }

    @JavascriptInterface
    public void sogouPay(String params, String identifier, String callBack) {
        JsBridgeUtils.startPayFromWebView(mContext, mWebview, params, identifier, callBack, null);
    }

    @JavascriptInterface
    public void share(String shareAttachJson, String callBack) {
        // The shared gameInfo is changed in place, so from stays "ingame" and the attach JSON
        // stays stored for later calls on this bridge.
        if (gameInfo != null) {
            gameInfo.setFrom("ingame");
            gameInfo.setThirdshareattach(shareAttachJson);
            ShareDialogLauncher.startShareDialog(mContext, gameInfo);
        }
        // The callback is registered even when no dialog was opened because no game is attached.
        if (!TextUtils.isEmpty(callBack)) {
            this.shareCallBack = callBack;
            callbackOnNextShare(callBack);
        }
    }

    @JavascriptInterface
    public void callFriends(String fids, String callBack) {
        // The dialog needs both friend ids and a game. It changes the same shared gameInfo that
        // share does.
        if (!TextUtils.isEmpty(fids) && gameInfo != null) {
            gameInfo.setFrom("ingame");
            gameInfo.setCallFriends(fids);
            ShareDialogLauncher.startShareDialog(mContext, gameInfo);
        }

        if (!TextUtils.isEmpty(callBack)) {
            this.shareCallBack = callBack;
            callbackOnNextShare(callBack);
        }
    }

    /** The page's callBack gets the result of the share it started. */
    private void callbackOnNextShare(String callBack) {
        // The helper hands back ready script text, which is run in this WebView with its result
        // ignored.
        ShareHelper.callbackOnNextShareEvent(mContext, callBack, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String script) {
                mWebview.evaluateJavascript(script, null);
            }
        });
    }
}
