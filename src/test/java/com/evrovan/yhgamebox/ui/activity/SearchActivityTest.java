package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.pojo.SearchHis;
import com.evrovan.yhgamebox.ui.fragment.SearchInputFragment;
import com.evrovan.yhgamebox.ui.fragment.SearchNoResultFragment;
import com.evrovan.yhgamebox.ui.fragment.SearchResultFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    private static SearchActivity search(String key) {
        final SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.et_keyword)).setText(key);
        activity.findViewById(R.id.iv_search).performClick();
        return activity;
    }

    @Test
    public void searchByKeyShowsTheMatchingGamesAndSavesTheKey() {
        final SearchActivity activity = search("三国");
        waitUntil("results", () -> texts(activity.findViewById(R.id.fl_content)).contains("三国战纪"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SearchResultFragment.TAG).isVisible());
        assertFalse(texts(activity.findViewById(R.id.fl_content)).contains("龙城霸业"));
        waitUntil("key saved", () -> !DbManager.getInstance().getHisKeyWord().isEmpty());
        List<String> keys = new ArrayList<>();
        for (SearchHis his : DbManager.getInstance().getHisKeyWord()) {
            keys.add(his.getKey());
        }
        assertEquals("[三国]", keys.toString());
    }

    @Test
    public void theInputPageShowsHotWordsAndATapSearchesTheWord() {
        final SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        final GridView hot = (GridView) activity.findViewById(R.id.gv_hot);
        waitUntil("hot words", () -> hot.getAdapter() != null && hot.getChildCount() > 0);
        assertEquals(6, hot.getAdapter().getCount());
        View first = hot.getChildAt(0).findViewById(R.id.tv_key);
        assertEquals("斗地主", ((android.widget.TextView) first).getText().toString());
        first.performClick();
        waitUntil("results", () -> texts(activity.findViewById(R.id.fl_content)).contains("欢乐斗地主"));
        assertEquals("斗地主", ((EditText) activity.findViewById(R.id.et_keyword)).getText().toString());
    }

    @Test
    public void aKeyWithoutMatchesShowsHotGamesInstead() {
        final SearchActivity activity = search("没有这个游戏");
        waitUntil("suggestions", () -> {
            SearchNoResultFragment f = (SearchNoResultFragment) activity.getSupportFragmentManager().findFragmentByTag(SearchNoResultFragment.TAG);
            return f != null && ((GridView) f.getView().findViewById(R.id.gv_recom)).getAdapter() != null;
        });
        GridView grid = (GridView) activity.findViewById(R.id.gv_recom);
        assertEquals(6, grid.getAdapter().getCount());
        waitUntil("hottest game shown", () -> texts(grid).contains("欢乐斗地主"));
    }

    @Test
    public void anEmptyKeyShowsTheToastAndStaysOnTheInputPage() {
        SearchActivity activity = search("   ");
        waitUntil("idle", () -> true);
        assertEquals(activity.getString(R.string.search_input_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SearchInputFragment.TAG).isVisible());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(SearchResultFragment.TAG));
        assertTrue(DbManager.getInstance().getHisKeyWord().isEmpty());
    }
}
