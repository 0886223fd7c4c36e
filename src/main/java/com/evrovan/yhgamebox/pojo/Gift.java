package com.evrovan.yhgamebox.pojo;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * One gift pack of a game. giftKey is the code the user got; allotCount out of giftCount have
 * been handed out; hasGift is 1 when the user already holds one. toString gives the Gson JSON,
 * which PullGiftSuccessDialogActivity reads back.
 */
public class Gift implements Serializable {
    private String giftId;
    private String giftKey;
    private String gameId;
    private String gameUrl;
    private String title;
    private String description;
    private String attention;
    private int allotCount;
    private int giftCount;
    private int hasGift;

    public String getGiftId() {
        return giftId;
    }

    public String getGiftKey() {
        return giftKey;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAttention() {
        return attention;
    }

    public int getAllotCount() {
        return allotCount;
    }

    public void setAllotCount(int allotCount) {
        this.allotCount = allotCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getHasGift() {
        return hasGift;
    }

    public void setHasGift(int hasGift) {
        this.hasGift = hasGift;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
