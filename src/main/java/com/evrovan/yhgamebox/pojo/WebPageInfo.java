/*
 * A serializable bean that carries the settings for a web page's buttons and bars, plus details of
 * the game the page shows. Every flag is stored as the raw string it was given. The paired boolean
 * is* methods read each flag as true only when it is exactly "1", so null, empty, "0" or any other
 * text reads as false. toString turns the whole object into JSON with Gson, which makes it handy
 * for logging or passing the bean on as text.
 */
package com.evrovan.yhgamebox.pojo;

import com.google.gson.Gson;

import java.io.Serializable;

public class WebPageInfo implements Serializable {
    private String backShow;    // 1: 显示; 0: 不显示
    private String backInitIcon;    // 返回按钮其他主题图标
    private String backTopIcon; // 返回按钮深色主题图标

    private String shareShow;   // 1: 显示; 0: 不显示
    private String shareInitIcon;   // 分享按钮其他主题图标
    private String shareTopIcon;    // 分享按钮深色主题图标

    /**
     * isBottomBarShow reports false while this is unset, which is what gives the default of 0
     * described here.
     */
    private String bottomBarShow;   // 1: 显示; 0: 不显示,默认0

    private String collectShow; // 1: 可以显示; 0: 不可以显示
    private String addDeskShow; // 1: 可以显示; 0: 不可以显示
    private String enterSpecialAreaShow;    // 1: 可以显示; 0: 不可以显示

    private String playOrDownloadShow;  // 1: 玩游戏或者下载; 0: 不显示
    /**
     * The game details below are plain strings: gameSize and downloadUrl are not parsed or checked
     * anywhere in this class.
     */
    private String id;
    private String isH5Game;    // 1：是H5游戏; 0：不是H5游戏
    private String played;  //1：已经玩过; 0：没有玩过
    private String isStored;    // 1: 已经下载; 0: 还没有下载
    private String name;
    private String pkgDetail;
    private String gameSize;
    private String downloadUrl;


    public String getBackShow() {
        return backShow;
    }

    public void setBackShow(String backShow) {
        this.backShow = backShow;
    }

    public String getBackInitIcon() {
        return backInitIcon;
    }

    public void setBackInitIcon(String backInitIcon) {
        this.backInitIcon = backInitIcon;
    }

    public String getBackTopIcon() {
        return backTopIcon;
    }

    public void setBackTopIcon(String backTopIcon) {
        this.backTopIcon = backTopIcon;
    }

    public String getShareShow() {
        return shareShow;
    }

    public void setShareShow(String shareShow) {
        this.shareShow = shareShow;
    }

    public String getShareInitIcon() {
        return shareInitIcon;
    }

    public void setShareInitIcon(String shareInitIcon) {
        this.shareInitIcon = shareInitIcon;
    }

    public String getShareTopIcon() {
        return shareTopIcon;
    }

    public void setShareTopIcon(String shareTopIcon) {
        this.shareTopIcon = shareTopIcon;
    }

    public String getBottomBarShow() {
        return bottomBarShow;
    }

    public void setBottomBarShow(String bottomBarShow) {
        this.bottomBarShow = bottomBarShow;
    }

    public String getCollectShow() {
        return collectShow;
    }

    public void setCollectShow(String collectShow) {
        this.collectShow = collectShow;
    }

    public String getAddDeskShow() {
        return addDeskShow;
    }

    public void setAddDeskShow(String addDeskShow) {
        this.addDeskShow = addDeskShow;
    }

    public String getEnterSpecialAreaShow() {
        return enterSpecialAreaShow;
    }

    public void setEnterSpecialAreaShow(String enterSpecialAreaShow) {
        this.enterSpecialAreaShow = enterSpecialAreaShow;
    }

    public String getPlayOrDownloadShow() {
        return playOrDownloadShow;
    }

    public void setPlayOrDownloadShow(String playOrDownloadShow) {
        this.playOrDownloadShow = playOrDownloadShow;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsH5Game() {
        return isH5Game;
    }

    public void setIsH5Game(String isH5Game) {
        this.isH5Game = isH5Game;
    }

    public String getPlayed() {
        return played;
    }

    public void setPlayed(String played) {
        this.played = played;
    }

    public String getIsStored() {
        return isStored;
    }

    public void setIsStored(String isStored) {
        this.isStored = isStored;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgDetail() {
        return pkgDetail;
    }

    public void setPkgDetail(String pkgDetail) {
        this.pkgDetail = pkgDetail;
    }

    public String getGameSize() {
        return gameSize;
    }

    public void setGameSize(String gameSize) {
        this.gameSize = gameSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    /**
     * Each check puts the literal "1" first, so a null field gives false instead of a
     * NullPointerException. For example, backShow "1" gives true, while "0", "true" or null give
     * false.
     */
    public boolean isBackShow() {
        return "1".equals(backShow);
    }

    public boolean isShareShow() {
        return "1".equals(shareShow);
    }

    public boolean isBottomBarShow() {
        return "1".equals(bottomBarShow);
    }

    public boolean isCollectShow() {
        return "1".equals(collectShow);
    }

    public boolean isAddDeskShow() {
        return "1".equals(addDeskShow);
    }

    public boolean isEnterSpecialAreaShow() {
        return "1".equals(enterSpecialAreaShow);
    }

    public boolean isPlayOrDownloadShow() {
        return "1".equals(playOrDownloadShow);
    }

    /**
     * The method and the field can share the name isH5Game because Java keeps fields and methods
     * in separate namespaces. The getter getIsH5Game still returns the raw string.
     */
    public boolean isH5Game() {
        return "1".equals(isH5Game);
    }

    public boolean isPlayed() {
        return "1".equals(played);
    }

    /**
     * This applies the same "1" rule to isStored. Callers that need the raw value use getIsStored.
     */
    public boolean isStoredd() {
        return "1".equals(isStored);
    }

    @Override
    public String toString() {
        // Gson reads the fields by reflection, and a new instance is built on each call. By Gson's
        // default, fields that are null are left out of the output, so an empty bean prints as
        // "{}".
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
