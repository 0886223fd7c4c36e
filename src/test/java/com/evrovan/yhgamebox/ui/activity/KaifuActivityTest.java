package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.KaifuItem;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.adapter.TabPagerAdapter;
import com.evrovan.yhgamebox.ui.modules.KaifuModule;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class KaifuActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Test
    public void theTodayTabShowsTodaysOpeningsAndTomorrowTheNextDays() {
        final KaifuActivity activity = Robolectric.setupActivity(KaifuActivity.class);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        waitUntil("today's list", () -> texts(page(pager, 0)).contains("128区-龙腾四海"));
        List<String> today = texts(page(pager, 0));
        assertEquals(new SimpleDateFormat("MM.dd").format(new Date()), today.get(0));
        assertTrue(today.toString(), today.containsAll(Arrays.asList("龙城霸业", "56区-群雄逐鹿", "77区-御剑青云", "12区-王者之巅")));
        assertFalse(today.contains("9区-街霸风云"));
        assertEquals("今日开服", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitUntil("tomorrow's list", () -> texts(page(pager, 1)).contains("9区-街霸风云"));
        assertTrue(texts(page(pager, 1)).contains("129区-烈焰苍穹"));
        assertFalse(texts(page(pager, 1)).contains("128区-龙腾四海"));
    }

    @Test
    public void aServerWithANumberButNoNameShowsJustItsZone() {
        final KaifuActivity activity = Robolectric.setupActivity(KaifuActivity.class);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        waitUntil("today's list", () -> texts(page(pager, 0)).contains("128区-龙腾四海"));
        KaifuItem unnamed = new Gson().fromJson("{\"gameId\":\"105\",\"gameName\":\"街头格斗\",\"serverNum\":\"5\"}", KaifuItem.class);
        RecyclerView list = (RecyclerView) page(pager, 0).findViewById(R.id.recyclerView);
        ((BaseRecyclerAdapter) list.getAdapter()).setItems(Collections.singletonList(new KaifuModule(activity, unnamed)));

        waitUntil("the unnamed server's row", () -> texts(page(pager, 0)).contains("街头格斗"));
        assertTrue(texts(page(pager, 0)).toString(), texts(page(pager, 0)).contains("5区"));
    }

    private static View page(ViewPager pager, int index) {
        View view = ((TabPagerAdapter) pager.getAdapter()).getFragments().get(index).getView();
        return view == null ? new View(pager.getContext()) : view;
    }
}
