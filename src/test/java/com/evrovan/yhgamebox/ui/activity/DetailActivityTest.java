package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.download.DownloadJobsTest.findText;
import static com.evrovan.yhgamebox.ui.web.WebGamesTest.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.download.DownloadHost;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.ui.web.WebGameActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xwalk.core.XWalkView;

import stubserver.StubServer;

/** The game detail as the app opens it: the H5 page that the code builds, framed by the page's initPage. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private static final String PAGE = AppConstants.baseUrl + "/h5game/wap/app/index.html#/";

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Test
    @Config(qualifiers = "w392dp-h850dp-xhdpi")
    public void homeRowOpensTheIntroducePageOfItsGame() {
        DownloadHost.connectDownloader();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("home rows", () -> findText(main.getWindow().getDecorView(), "消消乐园") != null);
        View row = findText(main.getWindow().getDecorView(), "消消乐园");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        String url = page(open(main, row)).getUrl();
        assertTrue(url, url.startsWith(PAGE + "introduce?") && url.contains("gid=107"));
    }

    @Test
    public void pageInitHidesBackShowsTheBarWhoseCollectAndPlayWork() throws Exception {
        DetailActivity detail = detail("103");
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom_bar).getVisibility());

        pageCalls(detail.findViewById(R.id.main_web_view), "initPage", "[\"{\\\"backShow\\\":\\\"0\\\",\\\"bottomBarShow\\\":"
                + "\\\"1\\\",\\\"collectShow\\\":\\\"1\\\",\\\"playOrDownloadShow\\\":\\\"1\\\",\\\"id\\\":\\\"103\\\","
                + "\\\"isH5Game\\\":\\\"1\\\",\\\"isStored\\\":\\\"0\\\",\\\"name\\\":\\\"三国战纪\\\"}\"]");
        waitUntil("frame set", () -> detail.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.iv_title_back).getVisibility());
        TextView collect = detail.findViewById(R.id.tv_collect);
        assertEquals("收藏", collect.getText().toString());

        collect.performClick();
        waitUntil("collected", () -> "取消收藏".equals(collect.getText().toString()));
        collect.performClick();
        waitUntil("collect removed at the server", () -> "收藏".equals(collect.getText().toString()));
        detail.findViewById(R.id.tv_game_play).performClick();
        waitUntil("a game screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(WebGameActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherGamesPageInitLeavesTheDetailScreenUnderneathAsItWas() throws Exception {
        DetailActivity first = detail("103");
        pageCalls(first.findViewById(R.id.main_web_view), "initPage", "[\"{\\\"bottomBarShow\\\":\\\"1\\\",\\\"id\\\":"
                + "\\\"103\\\",\\\"isStored\\\":\\\"0\\\",\\\"name\\\":\\\"三国战纪\\\"}\"]");
        TextView play = first.findViewById(R.id.tv_game_play);
        waitUntil("first framed", () -> first.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE);
        String playLabel = play.getText().toString();

        pageCalls(first.findViewById(R.id.main_web_view), "openGameDetail", "[\"113\"]");
        waitUntil("the second detail", () -> shadowOf(first).peekNextStartedActivity() != null);
        DetailActivity second = Robolectric.buildActivity(DetailActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        pageCalls(second.findViewById(R.id.main_web_view), "initPage", "[\"{\\\"bottomBarShow\\\":\\\"1\\\",\\\"id\\\":"
                + "\\\"113\\\",\\\"isStored\\\":\\\"1\\\",\\\"name\\\":\\\"极速赛车\\\",\\\"pkgDetail\\\":"
                + "\\\"com.example.racer\\\",\\\"downloadUrl\\\":\\\"http://data.example/apk/racer-2.0.1.apk\\\"}\"]");
        waitUntil("second framed", () -> "取消收藏".equals(((TextView) second.findViewById(R.id.tv_collect)).getText().toString()));
        assertEquals("收藏", ((TextView) first.findViewById(R.id.tv_collect)).getText().toString());
        assertEquals(playLabel, play.getText().toString());
    }

    @Test
    public void gameMenuGiftOpensTheBonusPageAndClosingAClaimedGiftClosesIt() throws Exception {
        GameInfo game = new GameInfo();
        game.setId("101");
        game.setName("龙城霸业");
        game.setScreenStyle("landscape");
        game.setGameUrl("http://h5.example/h5game/play/101/index.html");
        Intent playing = new Intent().putExtra("gameinfo", game).putExtra("from", "searchresult");
        WebGameActivity running = Robolectric.buildActivity(WebGameActivity.class, playing).setup().get();
        running.findViewById(R.id.imageview).performClick();

        DetailActivity detail = open(running, running.findViewById(R.id.btn_game_gift));
        String url = page(detail).getUrl();
        assertTrue(url, url.startsWith(PAGE + "bonus?") && url.contains("innertarget=gift") && url.contains("gid=101"));

        pageCalls(detail.findViewById(R.id.main_web_view), "fetchGifts", "[\"101\",\"g1011\",\"" + game.getGameUrl() + "\"]");
        waitUntil("gift claimed", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity dialog = Robolectric.buildActivity(PullGiftSuccessDialogActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.tv_copy_and_use).performClick();
        waitUntil("the detail screen closed", detail::isFinishing);
    }

    /** A detail screen opened for the game with that id. */
    private static DetailActivity detail(String id) {
        GameInfo game = new GameInfo();
        game.setId(id);
        Intent intent = new Intent().putExtra("gameinfo", game).putExtra("from", "searchresult");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** Clicks the view and builds the detail screen that the click starts. */
    private static DetailActivity open(Activity host, View view) {
        while (shadowOf(host).getNextStartedActivity() != null) {
            // what the host started before the click
        }
        view.performClick();
        waitUntil("the detail screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static WebView page(DetailActivity detail) {
        return (WebView) ((XWalkView) detail.findViewById(R.id.main_web_view)).getChildAt(0);
    }
}
