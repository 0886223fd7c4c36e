package com.evrovan.yhgamebox.pojo;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * A game type tab (e.g. of "wangyou" or "danji"). selected is screen state only. Sorted by
 * classify.
 */
public class GameCategory implements Serializable, Comparable<GameCategory> {
    private String typeName;
    private String typeKey;
    private int classify;
    private int gameCount;
    private boolean selected;

    public String getTypeName() {
        return typeName;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public int getClassify() {
        return classify;
    }

    public int getGameCount() {
        return gameCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(@NonNull GameCategory other) {
        return Integer.compare(classify, other.classify);
    }
}
