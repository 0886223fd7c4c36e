package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A game with its gift packs. playFlag "1" marks a game the user has played.
 */
public class GameGift implements Serializable {
    private String id;
    private String name;
    private String iconImg;
    private int score;
    private String gameUrl;
    private String playFlag;
    private List<Gift> giftList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconImg() {
        return iconImg;
    }

    public int getScore() {
        return score;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getPlayFlag() {
        return playFlag;
    }

    public List<Gift> getGiftList() {
        return giftList;
    }
}
