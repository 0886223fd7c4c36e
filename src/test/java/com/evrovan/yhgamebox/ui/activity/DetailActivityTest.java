package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.GameInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    private static DetailActivity open(String gameId) {
        GameInfo game = new GameInfo();
        game.setId(gameId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("gameinfo", game).putExtra("from", "searchresult");
        final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitUntil("the game's detail", () -> texts(activity.getWindow().getDecorView()).contains("三国战纪"));
        return activity;
    }

    @Test
    public void theDetailShowsTheGameAndCollectingItIsKeptByTheServer() {
        final DetailActivity activity = open("103");
        assertTrue(texts(activity.getWindow().getDecorView()).contains("三国题材策略网游，招募名将，国战对决。"));
        final TextView collect = (TextView) activity.findViewById(R.id.tv_collect);
        final String before = collect.getText().toString();
        final String after = "收藏".equals(before) ? "取消收藏" : "收藏";

        collect.performClick();
        waitUntil("collect toggled", () -> after.equals(collect.getText().toString()));
        assertEquals(after, ((TextView) open("103").findViewById(R.id.tv_collect)).getText().toString());
    }

    @Test
    public void playOpensTheWebGame() {
        final DetailActivity activity = open("103");
        activity.findViewById(R.id.tv_game_play).performClick();
        waitUntil("a game screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().startsWith("com.evrovan.yhgamebox.ui.web."));
        assertEquals("103", ((GameInfo) next.getSerializableExtra("gameinfo")).getId());
        assertEquals("searchresult", next.getStringExtra("from"));
    }
}
