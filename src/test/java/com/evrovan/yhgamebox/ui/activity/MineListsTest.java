package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.mainScreen;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.mineTab;
import static com.evrovan.yhgamebox.ui.activity.MineTesting.startedFrom;
import static com.evrovan.yhgamebox.ui.web.WebGamesTest.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.network.GameHistoryUploader;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.PushMsg;
import com.evrovan.yhgamebox.utils.PreferenceUtils;
import com.google.gson.JsonElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer;

/** Favourites, play history, messages and feedback: the lists the mine tab opens. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    private static View rowOf(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aCollectedGameIsListedInFavouritesUntilDeletedThere() throws Exception {
        GameInfo game = new GameInfo("象棋残局");
        game.setId("111");
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("gameinfo", game)).setup().get();
        pageCalls(detail.findViewById(R.id.main_web_view), "initPage", "[\"{\\\"bottomBarShow\\\":\\\"1\\\","
                + "\\\"collectShow\\\":\\\"1\\\",\\\"id\\\":\\\"111\\\",\\\"isStored\\\":\\\"0\\\"}\"]");
        final TextView collect = detail.findViewById(R.id.tv_collect);
        waitUntil("detail page framed", () -> collect.isShown());
        collect.performClick();
        waitUntil("collected", () -> collect.getText().toString().equals(detail.getString(R.string.uncollect)));

        final FavorityActivity favourites = Robolectric.setupActivity(FavorityActivity.class);
        final ViewGroup list = favourites.findViewById(R.id.listview);
        waitUntil("favourites", () -> texts(list).contains("象棋残局"));
        favourites.findViewById(R.id.tv_edit).performClick();
        rowOf(list, "象棋残局").findViewById(R.id.rl_item).performClick();
        favourites.findViewById(R.id.tv_del).performClick();
        waitUntil("deleted", () -> !texts(list).contains("象棋残局"));
    }

    @Test
    public void aPlayedGameShowsOnTheMineTabAndInHistoryUntilDeleted() {
        MainActivity main = mainScreen();
        GameHistoryUploader.upload(main, "110");
        waitUntil("uploaded", () -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("action_notify_recent_played_changed".equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        });
        final View mine = mineTab(main);
        final RecyclerView recent = mine.findViewById(R.id.recent_played_recyclerView);
        waitUntil("recent strip", () -> recent.getVisibility() == View.VISIBLE && texts(recent).contains("跳跃小球"));

        final PlayHistoryActivity history = startedFrom(() -> mine.findViewById(R.id.siv_recent_played).performClick(),
                PlayHistoryActivity.class);
        final ViewGroup list = history.findViewById(R.id.listview);
        waitUntil("history", () -> texts(list).contains("跳跃小球"));
        history.findViewById(R.id.tv_edit).performClick();
        history.findViewById(R.id.tv_all).performClick();
        history.findViewById(R.id.tv_del).performClick();
        waitUntil("deleted", () -> history.findViewById(R.id.no_data_tips).getVisibility() == View.VISIBLE);
        assertFalse(texts(list).contains("跳跃小球"));
    }

    /** Read marks of this test's messages in the database, by message id. */
    private static Map<String, Boolean> readMarks() {
        Map<String, Boolean> marks = new TreeMap<>();
        for (PushMsg msg : DbManager.getInstance().getDaoSession().getPushMsgDao().loadAll()) {
            if (msg.getMsgId().startsWith("mine-msg-")) {
                marks.put(msg.getMsgId(), msg.getIsRead());
            }
        }
        return marks;
    }

    @Test
    public void messagesAreListedMarkedReadAndCleared() {
        for (int i = 1; i <= 2; i++) {
            PushMsg msg = new PushMsg();
            msg.setMsgId("mine-msg-" + i);
            msg.setTitle("消息" + i);
            msg.setContent("内容" + i);
            msg.setInOperation(0);
            msg.setInToUrl("");
            DbManager.getInstance().insertPushMsg(msg, RuntimeEnvironment.getApplication());
        }
        waitUntil("stored", () -> readMarks().size() == 2);

        final MsgListActivity messages = Robolectric.setupActivity(MsgListActivity.class);
        final RecyclerView list = messages.findViewById(R.id.recyclerview);
        waitUntil("listed", () -> texts(list).contains("消息1") && texts(list).contains("消息2"));
        View row = rowOf(list, "消息1");
        assertFalse(row.findViewById(R.id.tv_msg_title).isSelected());
        row.performClick();
        assertTrue(row.findViewById(R.id.tv_msg_title).isSelected());
        waitUntil("marked read", () -> "{mine-msg-1=true, mine-msg-2=false}".equals(readMarks().toString()));

        messages.findViewById(R.id.tv_delete_all_msgs).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        waitUntil("cleared", () -> messages.findViewById(R.id.no_data_tips).getVisibility() == View.VISIBLE);
        assertEquals(0, DbManager.getInstance().getDaoSession().getPushMsgDao().count());
    }

    @Test
    public void feedbackKeepsItsDraftUntilSentAndReachesTheServer() {
        FeedbackActivity first = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) first.findViewById(R.id.feedback_content)).setText("礼包领不到 mine-feedback");
        ((EditText) first.findViewById(R.id.phone_or_email)).setText("13711110016");
        first.findViewById(R.id.iv_back).performClick();

        FeedbackActivity second = Robolectric.setupActivity(FeedbackActivity.class);
        assertEquals("礼包领不到 mine-feedback", ((EditText) second.findViewById(R.id.feedback_content)).getText().toString());
        second.findViewById(R.id.tv_submmit).performClick();
        assertTrue(second.isFinishing());
        waitUntil("draft cleared", () -> PreferenceUtils.getString("feedback_content", "x").isEmpty());

        JsonElement received = null;
        for (JsonElement item : MineTesting.stub("/__stub/feedback").getAsJsonArray()) {
            if (item.getAsJsonObject().get("content").getAsString().equals("礼包领不到 mine-feedback")) {
                received = item;
            }
        }
        assertTrue("feedback received", received != null);
        assertEquals("13711110016", received.getAsJsonObject().get("tel").getAsString());
    }
}
