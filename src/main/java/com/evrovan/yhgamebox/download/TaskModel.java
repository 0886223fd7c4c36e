/*
 * Data record for one download task, built by TasksManager and stored and loaded through
 * TasksManagerModelDao. Per the callers, filePath holds the download URL, gameName the local save
 * path, url the refer URL and remark the game's display name. Identity rests on id alone.
 */
package com.evrovan.yhgamebox.download;

/**
 * @Desc 下载任务数据对象
 */
public class TaskModel {

    /**
     * Set to FileDownloadUtils.generateId(downloadUrl, savePath) by the callers. This is the same
     * number FileDownloader uses for the task, and the number click handling uses as downloadId
     * and notification id.
     */
    private long id;

    private String iconUrl;
    /**
     * Callers store the refer URL here, not the download URL.
     */
    private String url;
    /**
     * Callers store the download URL here, and TasksManager.findTaskByPath matches against it.
     */
    private String filePath;
    /**
     * Callers store the local save file path here. It is passed to setPath when starting a
     * download and to queryStatus.
     */
    private String gameName;
    private String pkgName;
    private String apkVersion;
    /**
     * Callers store the game's display name here.
     */
    private String remark;
    private String gameId;
    private long soFarBytes;
    /**
     * On a first database insert, TasksManagerDBController overwrites this with
     * System.currentTimeMillis() rather than a byte count.
     */
    private long totalBytes;
    private String icon;
    private String banner;
    private String summary;

    /**
     * TasksManager.getSortedActiveTasks stores a download percentage here, for example 25 for 30
     * of 120 bytes, not a FileDownloader status code.
     */
    private int status;     //the progress of download task

    public TaskModel(long id, String iconUrl, String url, String filePath,
            String gameName, String pkgName, String apkVersion, String remark,
            String gameId, long soFarBytes, long totalBytes, String icon,
            String banner, String summary) {
        this.id = id;
        this.iconUrl = iconUrl;
        this.url = url;
        this.filePath = filePath;
        this.gameName = gameName;
        this.pkgName = pkgName;
        this.apkVersion = apkVersion;
        this.remark = remark;
        this.gameId = gameId;
        this.soFarBytes = soFarBytes;
        this.totalBytes = totalBytes;
        this.icon = icon;
        this.banner = banner;
        this.summary = summary;
    }

    /**
     * Used with the setters by TasksManager and the DB controller. status stays 0 until set.
     */
    public TaskModel() {
    }

    @Override
    public String toString() {
        return String.format("TaskModel@%d,%s,%s,%d", id, iconUrl, pkgName, status);
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getGameName() {
        return this.gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getApkVersion() {
        return this.apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBanner() {
        return this.banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGameId() {
        return this.gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public long getSoFarBytes() {
        return this.soFarBytes;
    }

    public void setSoFarBytes(long soFarBytes) {
        this.soFarBytes = soFarBytes;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final TaskModel other = (TaskModel) obj;
        if (this.id != other.getId())
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, which keeps it
        // consistent with equals. For example, id 5 gives 5, and id 0x100000002 gives 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
