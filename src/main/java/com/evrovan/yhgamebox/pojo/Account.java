package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * The signed-in user as the server and the passport SDK describe it. loginType is kept as a
 * string: "0" after logout, "4" for a phone login.
 */
public class Account implements Serializable {
    private String openid;
    private String gouzaiId;
    private String loginType;
    private String userName;
    private String appid;
    private String headUrl;
    private String tel;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getGouzaiId() {
        return gouzaiId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
