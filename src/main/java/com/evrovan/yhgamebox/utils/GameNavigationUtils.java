/*
 * Static helpers that turn a game id, a GameInfo or a URL into an Intent and start the matching
 * screen: the detail page, a playable web game, a web page, the main screen or the message list.
 * Most id-based entry points first fetch the full GameInfo through GameApiClient.getGameDetail
 * with a NetworkSubscriber, then pass it to openGameDetail or to the play path. The play path runs
 * from openGameSmart to openGameFromDownloadDb, which looks for a downloaded copy in DbManager and
 * serves it through the local GameServer, falling back to openWebGame. The "from" string travels
 * on as an Intent extra and into statistics calls.
 */
package com.evrovan.yhgamebox.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.download2.GameDownloader;
import com.evrovan.yhgamebox.download2.GameServer;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.ui.activity.DetailActivity;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
import com.evrovan.yhgamebox.ui.activity.MsgListActivity;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;
import com.evrovan.yhgamebox.ui.web.WebGameActivity;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.ui.web.defaultCore.WebGameDefaultWebViewActivity;

import java.util.List;

public class GameNavigationUtils {

    private static final String TAG = "g";

    // 根据游戏id获取详情并打开详情页，失败时回到主页
    public static void openGameDetailById(final String from, final Context context, String gameId) {

        // The offline check runs before any request; with no connection the user is told and sent
        // back to MainActivity with CLEAR_TOP, which finishes the activities above an existing
        // MainActivity in the task instead of stacking a new one.
        if (!NetStatusReceiver.isConnected()) {
            ToastUtils.makeToast(context,
                    context.getResources().getString(R.string.string_http_data_busy),
                    Toast.LENGTH_SHORT).show();
            Intent i_restart = new Intent(context, MainActivity.class);
            i_restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i_restart);
            return;
        }

        // No RxFragment is available in this static helper, so null is passed; the response
        // reaches onNext untyped and is cast to DataInfo before use.
        GameApiClient.getInstance().getGameDetail((RxFragment) null, gameId, new NetworkSubscriber() {
            @Override
            public void onNext(Object o) {
                onDataLoaded((DataInfo) o);
            }

            @Override
            public void onError(Throwable error) {
                // On failure two toasts are shown, the detail error and then the busy message, and
                // the user is returned to MainActivity just as in the offline case.
                Toast.makeText(context, R.string.get_game_detail_error,
                        Toast.LENGTH_SHORT).show();

                ToastUtils.makeToast(context,
                        context.getResources().getString(R.string.string_http_data_busy),
                        Toast.LENGTH_SHORT).show();

                Intent i_restart = new Intent(context, MainActivity.class);
                i_restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i_restart);


            }

            // A null wrapper or null payload ends silently: no detail page opens and there is no
            // fallback to MainActivity on this path.
            public void onDataLoaded(DataInfo<GameInfo> gameInfo) {
                if (gameInfo != null) {
                    GameInfo info = gameInfo.getDatas();
                    if (info != null) {
                        StatTracker.getInstance().trackOpenDetailFrom(from, info.getName());
                        Intent intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("gameinfo", info);
                        // The detail page receives the fixed source "splash_ad" as its from extra,
                        // while the statistics call above records the caller's from value.
                        intent.putExtra("from", "splash_ad");

                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    //通过游戏id获取详情后打开详情页
    public static void openGameByIdForPlay(final String from, final Context context, String gameId) {

        // Unlike openGameDetailById, being offline or a failed request only shows a toast and
        // leaves the user on the current screen.
        if (!NetStatusReceiver.isConnected()) {
            ToastUtils.makeToast(context,
                    context.getResources().getString(R.string.string_http_data_busy),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        GameApiClient.getInstance().getGameDetail((RxFragment) null, gameId, new NetworkSubscriber() {
            @Override
            public void onNext(Object o) {
                onDataLoaded((DataInfo) o);
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(context, R.string.get_game_detail_error,
                        Toast.LENGTH_SHORT).show();
            }

            public void onDataLoaded(DataInfo<GameInfo> gameInfo) {
                if (gameInfo != null) {
                    GameInfo info = gameInfo.getDatas();
                    if (info != null) {
                        // Delegates to openGameDetail, which checks connectivity a second time and
                        // records the source before starting DetailActivity.
                        openGameDetail(from, context, info);
                    }
                }
            }
        });
    }

    /**
     * Opens DetailActivity for an already loaded GameInfo; a null game returns with no message,
     * and offline shows the busy toast. The caller's from is both tracked and forwarded unchanged
     * as the from extra.
     */
    public static void openGameDetail(final String from, final Context context, final GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }

        if (!NetStatusReceiver.isConnected()) {
            ToastUtils.makeToast(context,
                    context.getResources().getString(R.string.string_http_data_busy),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        StatTracker.getInstance().trackOpenDetailFrom(from, gameInfo.getName());
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("gameinfo", gameInfo);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * The download database is queried by the game's id; the first stored row, if any, is launched
     * from its local copy, and a null or empty result falls back to openWebGame with the GameInfo
     * passed in, which starts the game without the local URL extra.
     */
    private static void openGameFromDownloadDb(final String from,
                                               final Context context,
                                               final GameInfo gameInfo) {
        DbManager.getInstance().getDownloadGameRx(gameInfo.getId(), new rx.Subscriber<List<GameInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(context, R.string.db_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(List<GameInfo> gameList) {
                if (gameList != null && gameList.size() > 0) {
                    GameInfo info = gameList.get(0);
                    // The local server is started before the URL is built from it; the URL is
                    // GameServer's base URL followed by the page path GameDownloader derives from
                    // the stored row.
                    GameServer.getInstance().startServer();
                    Intent i = new Intent();
                    // The stored row, not the caller's GameInfo, decides between the system
                    // WebView activity and WebGameActivity.
                    if (info.isAndroidDefaultWebCore()) {
                        i.setClass(context, WebGameDefaultWebViewActivity.class);
                    } else {
                        i.setClass(context, WebGameActivity.class);
                    }
                    i.putExtra("from", from);
                    i.putExtra("loaclGameUrl", GameServer.getBaseUrl() + GameDownloader.getPagePathWithSeparator(info));
                    i.putExtra("gameinfo", info);
                    context.startActivity(i);
                } else {
                    openWebGame(from, context, gameInfo);
                }
            }
        });
    }

    /**
     * Launches a game without a local URL, choosing the activity by the same web-core flag. Being
     * offline or a null game shows the busy toast and starts nothing.
     */
    private static void openWebGame(String from, Context context, GameInfo info) {
        if (!NetStatusReceiver.isConnected()) {
            ToastUtils.makeToast(context,
                    context.getResources().getString(R.string.string_http_data_busy),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (info != null) {
            Intent i2 = new Intent();
            if (info.isAndroidDefaultWebCore()) {
                i2.setClass(context, WebGameDefaultWebViewActivity.class);
            } else {
                i2.setClass(context, WebGameActivity.class);
            }
            i2.putExtra("from", from);
            i2.putExtra("gameinfo", info);
            context.startActivity(i2);

            // After launch, a game with classify 0 and a non-empty download URL is also queued for
            // download, but only on Wi-Fi; on mobile data nothing is downloaded here.
            if (info.getClassify() == 0 && !TextUtils.isEmpty(info.getDownloadUrl())) {
                if (NetStatusReceiver.isWifi()) {
                    GameDownloader.startDownload(info);
                }
            }

        } else {
            ToastUtils.makeToast(context,
                    context.getResources().getString(R.string.string_http_data_busy),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }
    }

    /**
     * Id-only play entry: looks in the download database first and fetches details over the
     * network only when nothing is stored. When from is "splash_ad", each failure path also starts
     * MainActivity with CLEAR_TOP; other sources stay on the current screen.
     */
    public static void openWebGameById(final String from, final Context context, final String gameid) {
        DbManager.getInstance().getDownloadGameRx(gameid, new rx.Subscriber<List<GameInfo>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(context, R.string.db_error, Toast.LENGTH_SHORT).show();
                if ("splash_ad".equals(from)) {
                    Intent i = new Intent(context, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            }

            @Override
            public void onNext(List<GameInfo> gameList) {
                if (gameList != null && gameList.size() > 0) {
                    GameInfo info = gameList.get(0);
                    GameServer.getInstance().startServer();
                    Intent i = new Intent(context, WebGameActivity.class);
                    i.putExtra("from", from);
                    i.putExtra("loaclGameUrl", GameServer.getBaseUrl() + GameDownloader.getPagePathWithSeparator(info));
                    i.putExtra("gameinfo", info);
                    context.startActivity(i);
                } else {
                    GameApiClient.getInstance().getGameDetail((RxFragment) null, gameid, new NetworkSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            onDataLoaded((DataInfo) o);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // A network failure here shows no toast; only the "splash_ad" source
                            // is redirected to MainActivity.
                            if ("splash_ad".equals(from)) {
                                Intent i = new Intent(context, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(i);
                            }
                        }

                        public void onDataLoaded(DataInfo<GameInfo> gameInfo) {
                            if (gameInfo != null) {
                                GameInfo info = gameInfo.getDatas();
                                if (info != null) {
                                    // The play event is reported before openWebGame, so it is
                                    // recorded even if openWebGame then finds the device offline
                                    // and shows only the toast.
                                    PingBackReporter.getInstance().reportGameEvent("detailgameplay", info);
                                    openWebGame(from, context, info);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    //通过GameInfo，直接启动
    public static void openGameSmart(final String from, final Context context, final GameInfo gameInfo) {
        // A null game is ignored. An empty screen style triggers a detail fetch by id before
        // playing, while a present value goes straight to the download-database lookup.
        if (gameInfo == null) {
            return;
        }

        String screenStyle = gameInfo.getScreenStyle();
        if (TextUtils.isEmpty(screenStyle)) {
            GameApiClient.getInstance().getGameDetail((RxFragment) null, gameInfo.getId(), new NetworkSubscriber() {
                @Override
                public void onNext(Object o) {
                    onDataLoaded((DataInfo) o);
                }

                @Override
                public void onError(Throwable error) {
                    Toast.makeText(context, R.string.get_game_detail_error, Toast.LENGTH_SHORT).show();
                    // Both "splash_ad" and "splash" fall back to MainActivity on failure; any
                    // other source only gets the toast.
                    if ("splash_ad".equals(from) || "splash".equals(from)) {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }
                }

                public void onDataLoaded(DataInfo<GameInfo> gameInfo) {
                    if (gameInfo != null) {
                        GameInfo info = gameInfo.getDatas();
                        if (info != null) {
                            // The freshly fetched info, not the original argument, continues down
                            // the play path, so openWebGame's fallback receives the full details.
                            openGameFromDownloadDb(from, context, info);
                        }
                    }
                }
            });
        } else {
            //游戏实体中存在页面方向则直接跳转
            openGameFromDownloadDb(from, context, gameInfo);
        }
    }

    /**
     * For callers holding a BaseActivity, which is passed to getGameDetail in place of the null
     * fragment. There is no connectivity check here, and the error toast uses the application
     * context rather than the activity.
     */
    public static void openGameDetailFromActivity(final String from, final BaseActivity context, final String gameId) {

        GameApiClient.getInstance().getGameDetail(context, gameId, new NetworkSubscriber() {
            @Override
            public void onNext(Object o) {
                onDataLoaded((DataInfo) o);
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(GameBoxApp.getInstance(), R.string.get_game_detail_error, Toast.LENGTH_SHORT).show();
            }

            public void onDataLoaded(DataInfo<GameInfo> gameInfo) {
                if (gameInfo != null) {
                    GameInfo info = gameInfo.getDatas();
                    if (info != null) {
                        openGameDetail(from, context, info);
                    }
                }
            }
        });
    }

    /**
     * Starts WebPageActivity with the url and from extras; neither connectivity nor the url is
     * checked.
     */
    public static void openWebPage(String from, Context context, String url) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }


    /**
     * CLEAR_TOP finishes any activities above an existing MainActivity, so the user returns to it
     * rather than to a second copy on top.
     */
    public static void openMainActivity(String from, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 打开消息列表
     */
    public static void openMsgList(String from, Context context) {
        Intent intent = new Intent(context, MsgListActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
