/*
 * Holds one gift-center row: a layout-ID type, an optional ParentGameGift for the header, and a
 * list of GiftSlot children, and it is never initially expanded.
 */
package com.evrovan.yhgamebox.ui.giftcenter;

import com.evrovan.yhgamebox.R;

import java.util.List;

public class GiftGroup implements ParentItem<GiftSlot> {
    private int type;
    private List<GiftSlot> children;

    private ParentGameGift gift;

    public GiftGroup(int type, ParentGameGift gift, List<GiftSlot> children) {
        this.type = type;
        this.gift = gift;
        this.children = children;
    }

    public ParentGameGift getGift() {
        return gift;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    @Override
    public List<GiftSlot> getChildItems() {
        return children;
    }


    /**
     * Only game and more-gift rows report children, so ParentWrapper builds child wrappers for
     * those types alone, even when another type's list is non-empty.
     */
    @Override
    public boolean hasChildren() {
        // 是否含有child 取决于UI类型, 该部分UI都可以进一步展开显示
        return type == R.layout.parent_item_game || type == R.layout.parent_item_more_gift;
    }


    public GiftSlot getChild(int position) {
        return children.get(position);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
