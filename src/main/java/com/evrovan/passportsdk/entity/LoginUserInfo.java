package com.evrovan.passportsdk.entity;

/**
 * A logged-in passport user as the SDK stores it and shows it for single sign-on.
 */
public class LoginUserInfo {
    private String packageName;
    private String accountType;
    private String avatarUrl;
    private int gender;
    private long infoTime;
    private String sgid;
    private String uniqname;
    private String userId;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setInfoTime(long infoTime) {
        this.infoTime = infoTime;
    }

    public String getSgid() {
        return sgid;
    }

    public void setSgid(String sgid) {
        this.sgid = sgid;
    }

    public String getUniqname() {
        return uniqname;
    }

    public void setUniqname(String uniqname) {
        this.uniqname = uniqname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
