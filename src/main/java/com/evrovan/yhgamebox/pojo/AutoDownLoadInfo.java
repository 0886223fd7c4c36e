/*
 * A Serializable holder that pairs three int settings with one GameInfo and a list of
 * DownloadRecInfo entries, all read and written through plain accessors.
 */
package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.List;

public class AutoDownLoadInfo implements Serializable {



    /**
     * The three int fields read 0 until they are set.
     */
    private int moreLinkRelationType;
    private int moreLinkRelationId;
    private int bottomShowType;
    /**
     * The same GameInfo type the download code saves and updates.
     */
    private GameInfo h5game;
    /**
     * Null until setRecList is called; the getter returns the stored list itself.
     */
    private List<DownloadRecInfo> recList;

    public int getMoreLinkRelationType() {
        return moreLinkRelationType;
    }

    public void setMoreLinkRelationType(int moreLinkRelationType) {
        this.moreLinkRelationType = moreLinkRelationType;
    }

    public int getMoreLinkRelationId() {
        return moreLinkRelationId;
    }

    public void setMoreLinkRelationId(int moreLinkRelationId) {
        this.moreLinkRelationId = moreLinkRelationId;
    }

    public int getBottomShowType() {
        return bottomShowType;
    }

    public void setBottomShowType(int bottomShowType) {
        this.bottomShowType = bottomShowType;
    }

    public GameInfo getH5game() {
        return h5game;
    }

    public void setH5game(GameInfo h5game) {
        this.h5game = h5game;
    }

    public List<DownloadRecInfo> getRecList() {
        return recList;
    }

    public void setRecList(List<DownloadRecInfo> recList) {
        this.recList = recList;
    }

}
