/*
 * Mutable pair of an int position and a Gift, used as the row item that GiftViewHolder.bind reads;
 * if the gift is null, bind leaves the row untouched.
 */
package com.evrovan.yhgamebox.ui.giftcenter;

import com.evrovan.yhgamebox.pojo.Gift;

public class GiftSlot {

    private int position;

    private Gift gift;

    public GiftSlot(int position, Gift gift) {
        this.position = position;
        this.gift = gift;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
