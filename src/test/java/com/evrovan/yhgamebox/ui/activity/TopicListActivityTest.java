package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.Topic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Test
    public void theTopicListOpensATopicWhoseDetailShowsItsGames() {
        TopicListActivity list = Robolectric.setupActivity(TopicListActivity.class);
        final RecyclerView topics = (RecyclerView) list.findViewById(R.id.recyclerview);
        waitUntil("topics", () -> topics.getAdapter().getItemCount() == 4 && topics.getChildCount() > 0);
        topics.getChildAt(0).findViewById(R.id.image).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        Topic topic = (Topic) next.getSerializableExtra("intent_key_topic");
        assertEquals(1, topic.getId());

        final TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, next).setup().get();
        final RecyclerView games = (RecyclerView) detail.findViewById(R.id.recyclerview);
        waitUntil("the topic's games", () -> texts(games).contains("龙城霸业"));
        assertEquals(5, games.getAdapter().getItemCount());
        assertTrue(texts(detail.findViewById(R.id.title_view)).contains("暑期必玩网游"));
        // Inside a topic the game's event slogan is shown.
        assertTrue(texts(games).contains("周末攻城战"));
        assertTrue(texts(games).contains("仙侠奇缘"));
    }
}
