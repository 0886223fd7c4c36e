package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static com.evrovan.yhgamebox.ui.CatalogTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evrovan.yhgamebox.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Test
    public void collectionsAreListedAndOneOpensItsGames() {
        CollectionActivity activity = Robolectric.setupActivity(CollectionActivity.class);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitUntil("collections", () -> texts(grid).contains("编辑精选"));
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(1).findViewById(R.id.root).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameCategoryActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("collection", next.getStringExtra("type"));
        assertEquals(2, next.getIntExtra("id", 0));
    }
}
