package com.evrovan.yhgamebox.ui.web;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.download.DownloadHost;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.download2.GameDownloader;
import com.evrovan.yhgamebox.download2.GameServer;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.BigPicsInfo;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.ui.activity.BigPicActivity;
import com.evrovan.yhgamebox.ui.activity.MainActivity;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;
import com.evrovan.yhgamebox.ui.web.defaultCore.WebDefaultCoreJSInterface;
import com.evrovan.yhgamebox.ui.web.defaultCore.WebGameDefaultWebViewActivity;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.PreferenceUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xwalk.core.XWalkView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Web games and pages as the app opens them: the game activity per web core, the page's JS bridge
 * (local_obj), WebPageActivity's history, the menu's collect, and an offline game on GameServer.
 * Robolectric's WebView loads nothing: the test reads what was loaded and plays the page's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGamesTest {

    @BeforeClass
    public static void servers() {
        StubServer.ensureRunning();
    }

    /** The last FileDownloader callbacks arrive before the test's main-thread queue is dropped. */
    @After
    public void deliverLastCallbacks() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void gameRowOpensCrosswalkGameThroughRedirectAndRecordsHistory() throws Exception {
        GameInfo info = detail("101");
        WebGamesTest.<DataInfo<Boolean>>call(s -> GameApiClient.getInstance().collectGamesSilently("history", "remove", "101", s));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        GameNavigationUtils.openGameSmart("searchresult", host, info);
        Intent started = nextStarted(host);
        assertEquals(WebGameActivity.class.getName(), started.getComponent().getClassName());
        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, started).setup().get();

        String url = shadowOf(innerWebView(game)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://games.example/h5game/third/redirect?"));
        assertTrue(url, url.contains("url=" + URLEncoder.encode(info.getGameUrl(), "UTF-8")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertEquals("101", PreferenceUtils.getString("is_first_play_gameid", ""));
        waitUntil("history records the game", () -> "101".equals(firstHistoryId()));
    }

    @Test
    public void defaultCoreGameOpensInAndroidWebViewAndItsBridgeOpensBigPictures() {
        GameInfo info = detail("102");
        info.setAndroidDefaultWebCore(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        GameNavigationUtils.openGameSmart("searchresult", host, info);
        Intent started = nextStarted(host);
        assertEquals(WebGameDefaultWebViewActivity.class.getName(), started.getComponent().getClassName());
        WebGameDefaultWebViewActivity game =
                Robolectric.buildActivity(WebGameDefaultWebViewActivity.class, started).setup().get();
        WebView webView = game.findViewById(R.id.game_web_view);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://games.example/h5game/third/redirect?"));

        WebDefaultCoreJSInterface page = (WebDefaultCoreJSInterface) shadowOf(webView).getJavascriptInterface("local_obj");
        page.openBigPics("[\"http://data.example/img/a.png\",\"http://data.example/img/b.png\"]", "1");
        Intent big = shadowOf(game).getNextStartedActivity();
        assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
        BigPicsInfo pics = (BigPicsInfo) big.getSerializableExtra("info");
        assertEquals(2, pics.getImgs().size());
        assertEquals(1, pics.getIndex());
        assertEquals("102", ((GameInfo) big.getSerializableExtra("gameInfo")).getId());
    }

    @Test
    public void pageOpeningAnAppThatIsNotInstalledStartsNothingAndKeepsTheGame() throws Exception {
        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, gameIntent(detail("101"))).setup().get();

        pageCalls(game.findViewById(R.id.game_web_view), "openApp", "[\"com.example.notinstalled\"]");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
    }

    @Test
    public void pageDownloadCallThroughCrosswalkBridgeStartsTheTask() throws Exception {
        downloadsOnWifi();
        String apk = detail("113").getDownloadUrl();
        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, gameIntent(detail("101"))).setup().get();

        pageCalls(game.findViewById(R.id.game_web_view), "downloadFile", "[\"" + apk + "\",\"1\"]");
        waitUntil("download completed", () -> {
            TaskModel task = TasksManager.getInstance().findTaskByPath(apk);
            return task != null && TasksManager.getInstance().isInstalledStatus(
                    TasksManager.getInstance().queryStatus((int) task.getId(), task.getGameName()));
        });
    }

    @Test
    public void webPageLoadsGoesBackThroughHistoryThenReturnsToMainAfterAd() throws Exception {
        String first = "http://games.example/h5game/wap/app/index.html#/activity";
        String second = "http://h5.example/h5game/play/102/index.html";
        Intent intent = new Intent().putExtra("url", first).putExtra("from", "splash_ad");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        XWalkView xWalkView = page.findViewById(R.id.main_web_view);
        WebView webView = (WebView) xWalkView.getChildAt(0);
        assertEquals(first, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(first);

        pageCalls(xWalkView, "open", "[\"{\\\"id\\\":\\\"102\\\",\\\"gameUrl\\\":\\\"" + second + "\\\"}\",\"self\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(second);

        page.findViewById(R.id.iv_back).performClick();
        assertEquals(first, webView.getUrl());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void menuCollectTogglesTheServersStore() {
        GameInfo info = detail("103");
        boolean before = collected("103");
        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, gameIntent(info)).setup().get();
        Button collect = game.findViewById(R.id.btn_collect);
        waitUntil("collect state shown", () -> label(before).equals(collect.getText().toString()));

        game.findViewById(R.id.imageview).performClick();
        collect.performClick();
        waitUntil("button flipped", () -> label(!before).equals(collect.getText().toString()));
        assertEquals(!before, collected("103"));
    }

    @Test
    public void offlineGameIsDownloadedUnzippedAndPlaysFromGameServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        downloadsOnWifi();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        GameNavigationUtils.openWebGameById("kaifu", host, "107");
        Intent online = nextStarted(host);
        assertEquals(WebGameActivity.class.getName(), online.getComponent().getClassName());
        assertNull(online.getStringExtra("loaclGameUrl"));
        waitUntil("game downloaded and unzipped", () -> DbManager.getInstance().getDownloadGameById("107") != null);
        GameInfo saved = DbManager.getInstance().getDownloadGameById("107");
        GameServer.getInstance().startServer();
        waitUntil("local server up (its port moves on while taken)", () -> GameServer.getInstance().isAlive());

        GameNavigationUtils.openWebGameById("kaifu", host, "107");
        Intent local = nextStarted(host);
        String localUrl = local.getStringExtra("loaclGameUrl");
        assertEquals(GameServer.getBaseUrl() + "/xiaoxiao-107/index.html", localUrl);
        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, local).setup().get();
        assertEquals(localUrl, shadowOf(innerWebView(game)).getLastLoadedUrl());
        String body = get(localUrl);
        assertTrue(body, body.contains("消消乐园") && body.contains("Offline copy"));

        GameDownloader.startDownload(detail("107"));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        GameInfo again = DbManager.getInstance().getGameById("107");
        assertEquals("same version is not fetched again", saved.getDbId(), again.getDbId());
        assertEquals(3, again.getStatus());
        GameServer.getInstance().stopServer();
    }

    @Test
    public void replacingOneOfflineGameKeepsTheOtherPlayingFromGameServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        downloadsOnWifi();
        GameDownloader.startDownload(detail("107"));
        GameDownloader.startDownload(detail("109"));
        waitUntil("both games downloaded and unzipped", () -> DbManager.getInstance().getDownloadGameById("107") != null
                && DbManager.getInstance().getDownloadGameById("109") != null);

        GameInfo newer = detail("109");
        newer.setDownloadUrlVersion("2");
        GameDownloader.startDownload(newer);
        waitUntil("newer copy unzipped", () -> newer.getStatus() == 3);
        GameServer.getInstance().startServer();
        waitUntil("local server up", () -> GameServer.getInstance().isAlive());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameNavigationUtils.openWebGameById("kaifu", host, "107");
        String body = get(nextStarted(host).getStringExtra("loaclGameUrl"));
        assertTrue(body, body.contains("消消乐园"));
        GameServer.getInstance().stopServer();
    }

    /** Downloads as in a fresh app process, with the download service bound, on Wi-Fi. */
    private static void downloadsOnWifi() {
        DownloadHost.freshProcess();
        DownloadHost.connectDownloader();
        DownloadHost.onWifi(true);
    }

    private static Intent gameIntent(GameInfo info) {
        return new Intent().putExtra("from", "test").putExtra("gameinfo", info);
    }

    private static Intent nextStarted(Activity host) {
        waitUntil("an activity started", () -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    private static WebView innerWebView(Activity game) {
        return (WebView) ((XWalkView) game.findViewById(R.id.game_web_view)).getChildAt(0);
    }

    /** A call of the page's script on local_obj, as the XWalk stand-in's bridge receives it. */
    public static void pageCalls(XWalkView view, String method, String argsJson) throws Exception {
        Object bridge = shadowOf((WebView) view.getChildAt(0)).getJavascriptInterface("__xwalk_bridge_local_obj");
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, method, argsJson);
    }

    private static String label(boolean collected) {
        return RuntimeEnvironment.getApplication().getString(collected ? R.string.uncollect : R.string.collect);
    }

    private static GameInfo detail(String id) {
        DataInfo<GameInfo> info = call(s -> GameApiClient.getInstance().getGameDetail((RxFragment) null, id, s));
        return info.getDatas();
    }

    private static boolean collected(String id) {
        DataInfo<Boolean> info = call(s -> GameApiClient.getInstance().deleteMessages(id, s));
        return info.getDatas();
    }

    private static String firstHistoryId() {
        DataInfo<SearchResult> info = call(s -> GameApiClient.getInstance().searchGamesSilently("history", "1", "20", s));
        return info.getDatas().getDatas().isEmpty() ? null : info.getDatas().getDatas().get(0).getId();
    }

    /** Runs one of the app's API calls and waits for its reply. */
    private static <T> T call(Consumer<NetworkSubscriber<T>> request) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        request.accept(new NetworkSubscriber<T>() {
            @Override
            public void onNext(T t) {
                result.set(t);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
            }
        });
        waitUntil("API reply", () -> result.get() != null || error.get() != null);
        assertNull(error.get());
        assertNotNull(result.get());
        return result.get();
    }


    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
