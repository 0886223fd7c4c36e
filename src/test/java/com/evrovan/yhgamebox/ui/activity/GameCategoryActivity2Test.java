package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.LoadMoreAdapter;
import com.evrovan.yhgamebox.ui.adapter.TabPagerAdapter;

import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameCategoryActivity2Test {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    private static GameCategoryActivity2 open(String type, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCategoryActivity2.class)
                .putExtra("type", type).putExtra("id", id);
        return Robolectric.buildActivity(GameCategoryActivity2.class, intent).setup().get();
    }

    private static Fragment page(GameCategoryActivity2 activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return pager.getAdapter() == null ? null : ((TabPagerAdapter) pager.getAdapter()).getFragments().get(index);
    }

    @Test
    public void aCategoryOpensOnTheTabForItsIdWithItsGames() {
        final GameCategoryActivity2 activity = open("classify", 3);
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        waitUntil("tabs", () -> tabs.getTabCount() == 7);
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        waitUntil("the 动作 games", () -> page(activity, 3).getView() != null
                && texts(page(activity, 3).getView()).contains("街头格斗"));
        assertTrue(texts(page(activity, 3).getView()).contains("星际远征"));
        assertFalse(texts(page(activity, 3).getView()).contains("龙城霸业"));
        assertEquals("分类", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsPagesOfTenUntilTheTotalIsShown() throws Exception {
        final int total = new JsonParser().parse(new FileReader("stubs/server/data/games.json"))
                .getAsJsonObject().getAsJsonArray("games").size();
        final GameCategoryActivity2 activity = open("classify", 0);
        waitUntil("first page", () -> page(activity, 0) != null && page(activity, 0).getView() != null
                && adapter(activity).getItemCount() == 10);
        final RecyclerView list = (RecyclerView) page(activity, 0).getView().findViewById(R.id.recyclerview);
        while (adapter(activity).hasMore) {
            final int shown = adapter(activity).getItemCount();
            list.scrollToPosition(shown - 1);
            waitUntil("next page", () -> adapter(activity).getItemCount() > shown && !adapter(activity).loading);
            assertEquals(Math.min(total, shown + 10), adapter(activity).getItemCount());
        }
        assertEquals(total, adapter(activity).getItemCount());

        list.scrollToPosition(total - 1);
        waitUntil("idle", () -> true);
        assertEquals(total, adapter(activity).getItemCount());
        assertFalse(adapter(activity).loading);
    }

    private static LoadMoreAdapter adapter(GameCategoryActivity2 activity) {
        View view = page(activity, 0).getView();
        return (LoadMoreAdapter) ((RecyclerView) view.findViewById(R.id.recyclerview)).getAdapter();
    }
}
