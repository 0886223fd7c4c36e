package com.evrovan.yhgamebox.pojo;

import android.text.TextUtils;

import com.evrovan.yhgamebox.network.GameApiClient;
import com.rensatia.sharelib.model.IShareSource;
import com.rensatia.sharelib.model.ShareType;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * A game as the API sends it, also the GAME_INFO row of a downloaded H5 game (GameInfoDao):
 * dbId is that row's key, status the download state (1 downloading, 2 unzipping, 3 done, 101
 * failed) and the *Path fields where its files lie. from, thirdshareattach and callFriends are
 * set before sharing and go into the shared link; isSelected is list state only.
 */
public class GameInfo implements Serializable, IShareSource {
    private Long dbId;
    private String id;
    private String name;
    private String iconImg;
    private String gameUrl;
    private String typeKey;
    private int classify;
    private String screenStyle;
    private boolean androidDefaultWebCore;
    private String pkgDetail;
    private String gameSize;
    private String downloadUrl;
    private String downloadUrlVersion;
    private String md5;
    private String pageName;
    private String pagePath;
    private String gameFilePath;
    private String directoryPath;
    private int status;
    private String description;
    private String shortDescription;
    private String playText;
    private String hotNum;
    private String playFlag;
    private String activityOn;
    private String activitySlogan;
    private List<RemindData> activityList;
    private boolean collect;
    private String from;
    private String thirdshareattach;
    private String callFriends;

    public boolean isSelected;

    public GameInfo() {
    }

    public GameInfo(String name) {
        this.name = name;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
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

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String getScreenStyle() {
        return screenStyle;
    }

    public void setScreenStyle(String screenStyle) {
        this.screenStyle = screenStyle;
    }

    public boolean isAndroidDefaultWebCore() {
        return androidDefaultWebCore;
    }

    public void setAndroidDefaultWebCore(boolean androidDefaultWebCore) {
        this.androidDefaultWebCore = androidDefaultWebCore;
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

    public String getDownloadUrlVersion() {
        return downloadUrlVersion;
    }

    public void setDownloadUrlVersion(String downloadUrlVersion) {
        this.downloadUrlVersion = downloadUrlVersion;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getGameFilePath() {
        return gameFilePath;
    }

    public void setGameFilePath(String gameFilePath) {
        this.gameFilePath = gameFilePath;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getPlayText() {
        return playText;
    }

    public String getHotNum() {
        return hotNum;
    }

    public String getPlayFlag() {
        return playFlag;
    }

    public String getActivityOn() {
        return activityOn;
    }

    public String getActivitySlogan() {
        return activitySlogan;
    }

    public List<RemindData> getActivityList() {
        return activityList;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setThirdshareattach(String thirdshareattach) {
        this.thirdshareattach = thirdshareattach;
    }

    public void setCallFriends(String callFriends) {
        this.callFriends = callFriends;
    }

    /**
     * Only games with both a package name and a download address can be installed.
     */
    public boolean couldDownloadAndInstall() {
        return !TextUtils.isEmpty(pkgDetail) && !TextUtils.isEmpty(downloadUrl);
    }

    @Override
    public String getTitleSS() {
        return name;
    }

    @Override
    public String getSubTitleSS() {
        return shortDescription;
    }

    @Override
    public String getImgUrlSS() {
        return iconImg;
    }

    /**
     * The game's introduce page, with the share attachments as further parameters.
     */
    @Override
    public String getShareUrlSS(ShareType shareType) {
        StringBuilder url = new StringBuilder(GameApiClient.getInstance().buildH5GameUrl(id, from));
        appendParam(url, "thirdshareattach", thirdshareattach);
        appendParam(url, "callFriends", callFriends);
        return url.toString();
    }

    private static void appendParam(StringBuilder url, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                url.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
