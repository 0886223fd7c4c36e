package com.evrovan.yhgamebox.ui.fragment;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.download.DownloadHost;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.ui.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AllGameFragmentTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    /** The main screen switched to its all-games tab (with the install page shown). */
    private static MainActivity allGamesTab() {
        AppConstants.mobileGameShowState = 1;
        DownloadHost.connectDownloader();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.categoryItem).performClick();
        waitUntil("the all-games tab", () -> fragment(main, AllGameFragment.class) != null
                && fragment(main, AllGameFragment.class).getView() != null);
        return main;
    }

    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theOnlinePageShowsTheCategoryHomeAndACategoryOpensItsList() {
        MainActivity main = allGamesTab();
        final RecyclerView grid = (RecyclerView) fragment(main, NewCategoryFragment.class).getView().findViewById(R.id.recyclerView);
        waitUntil("the category home", () -> texts(grid).containsAll(Arrays.asList("精品合集", "游戏分类", "动作", "游戏风格")));
        View cell = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.findViewById(R.id.iv_cate) != null
                    && "动作".equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) {
                cell = child.findViewById(R.id.ll_item);
            }
        }
        cell.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GameCategoryActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("classify", next.getStringExtra("type"));
        assertEquals(3, next.getIntExtra("id", 0));
    }

    @Test
    public void theInstallPageListsOnlyGamesToInstall() {
        MainActivity main = allGamesTab();
        fragment(main, AllGameFragment.class).getView().findViewById(R.id.tab_right_install_play).performClick();
        waitUntil("the install page", () -> fragment(main, InstallPlayFragment.class).getView() != null);
        final RecyclerView list = (RecyclerView) fragment(main, InstallPlayFragment.class).getView().findViewById(R.id.recyclerView);
        waitUntil("APK games", () -> texts(list).contains("天空之城"));
        assertTrue(texts(list).contains("极速赛车"));
        assertFalse(texts(list).contains("龙城霸业"));
    }
}
