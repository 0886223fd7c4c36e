/*
 * Serializable group-level record for the gift list: one game's id, name, icon, score and URL,
 * plus a single Gift and a gift category count. The two-argument constructor copies the game
 * fields from a GameGift and leaves giftCategoryCount at 0 until setGiftCategoryCount is called.
 * The no-argument constructor leaves every field at its default.
 */
package com.evrovan.yhgamebox.ui.giftcenter;

import com.evrovan.yhgamebox.pojo.GameGift;
import com.evrovan.yhgamebox.pojo.Gift;

import java.io.Serializable;

public class ParentGameGift implements Serializable {
    private String id;

    private String name;

    private String iconImg;

    private int score;

    private String gameUrl;

    private Gift gift;

    private int giftCategoryCount;

    public ParentGameGift() {
    }

    /**
     * gameGift must be non-null because its getters are called directly; gift is stored as given
     * and may be null.
     */
    public ParentGameGift(GameGift gameGift, Gift gift) {
        this.id = gameGift.getId();
        this.name = gameGift.getName();
        this.iconImg = gameGift.getIconImg();
        this.score = gameGift.getScore();
        this.gameUrl = gameGift.getGameUrl();
        this.gift = gift;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public int getGiftCategoryCount() {
        return giftCategoryCount;
    }

    public void setGiftCategoryCount(int giftCategoryCount) {
        this.giftCategoryCount = giftCategoryCount;
    }

}
