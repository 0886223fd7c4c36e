package com.evrovan.yhgamebox.ui.giftcenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.Gift;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How the gift centre's two-level list maps adapter positions to groups and gifts while groups open and close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableAdapterTest {

    @Test
    public void expandingAndCollapsingMovesTheRowsAfterTheGroupAndKeepsTheirPositions() {
        List<GiftGroup> groups = new ArrayList<>(Arrays.asList(
                new GiftGroup(R.layout.parent_section_other_games, null, null),
                game(2),
                game(3)));
        GiftCenterAdapter adapter = new GiftCenterAdapter(RuntimeEnvironment.getApplication(), null, groups);
        assertEquals(3, adapter.getItemCount());

        adapter.onExpand(2);
        adapter.onExpand(1);
        // section, game A, A0, A1, game B, B0, B1, B2
        assertEquals(8, adapter.getItemCount());
        assertEquals(R.layout.parent_item_game, adapter.getItemViewType(4));
        assertEquals(R.layout.child_item_gift, adapter.getItemViewType(7));
        assertEquals(2, adapter.getGroupForPosition(7));
        assertEquals(2, adapter.getChildForPosition(7));
        assertEquals(1, adapter.getNearestParentPosition(3));
        assertEquals(1, adapter.getChildForPosition(3));
        assertEquals(RecyclerView.NO_POSITION, adapter.getChildForPosition(4));

        adapter.onCollapse(1);
        assertEquals(6, adapter.getItemCount());
        assertEquals(2, adapter.getGroupForPosition(2));
        assertEquals(0, adapter.getChildForPosition(3));

        Bundle state = new Bundle();
        adapter.saveState(state);
        GiftCenterAdapter restored = new GiftCenterAdapter(RuntimeEnvironment.getApplication(), null, groups);
        restored.restoreState(state);
        assertEquals(6, restored.getItemCount());
        assertEquals(R.layout.child_item_gift, restored.getItemViewType(5));
    }

    private static GiftGroup game(int gifts) {
        List<GiftSlot> slots = new ArrayList<>();
        for (int i = 0; i < gifts; i++) {
            slots.add(new GiftSlot(R.layout.child_item_gift, new Gift()));
        }
        return new GiftGroup(R.layout.parent_item_game, null, slots);
    }
}
