/*
 * A Serializable holder of a game id and two int gift counts, with accessors and a Gson-backed
 * toString.
 */
package com.evrovan.yhgamebox.pojo;

import com.google.gson.Gson;

import java.io.Serializable;

public class GiftRestInfo implements Serializable {


    private String gameId;
    /**
     * Both counts start at 0 and are stored without checks, so nothing keeps userRestGiftSize
     * within gameGiftSize.
     */
    private int gameGiftSize;
    private int userRestGiftSize;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getGameGiftSize() {
        return gameGiftSize;
    }

    public void setGameGiftSize(int gameGiftSize) {
        this.gameGiftSize = gameGiftSize;
    }

    public int getUserRestGiftSize() {
        return userRestGiftSize;
    }

    public void setUserRestGiftSize(int userRestGiftSize) {
        this.userRestGiftSize = userRestGiftSize;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
