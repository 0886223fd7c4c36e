package com.belnenix.client.pojo;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The content of a pass-through message (its JSON).
 */
public class PushAction implements Serializable {
    private String type;
    private String gameId;
    private String title;
    private String subTitle;
    private String iconImg;
    private String intentString;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public String getIntentString() {
        return intentString;
    }

    public void setIntentString(String intentString) {
        this.intentString = intentString;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
