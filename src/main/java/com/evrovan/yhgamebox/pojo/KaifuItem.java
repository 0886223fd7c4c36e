package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * A game server opening: openTime in epoch milliseconds, opened is the state text.
 */
public class KaifuItem implements Serializable {
    private long openTime;
    private String gameId;
    private String gameName;
    private String iconImg;
    private String playText;
    private String serverName;
    private String serverNum;
    private String opened;

    public long getOpenTime() {
        return openTime;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIconImg() {
        return iconImg;
    }

    public String getPlayText() {
        return playText;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerNum() {
        return serverNum;
    }

    public String getOpened() {
        return opened;
    }
}
