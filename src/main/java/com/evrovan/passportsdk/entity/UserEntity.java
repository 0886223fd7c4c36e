package com.evrovan.passportsdk.entity;

import java.util.ArrayList;

/**
 * What the calling app tells the SDK about itself: its passport client id and secret, the
 * third-party app ids for QQ, Weibo and WeChat login, the account to prefill, the apps to ask for
 * single sign-on, and how the find-password page behaves.
 */
public class UserEntity {
    private String clientId;
    private String clientSecret;
    private String userAccount;
    private ArrayList<String> ssoAppList;
    private String findPasswordReturnUrl;
    private String webViewSkin;
    private boolean findPasswordDestroyFlag;
    private boolean findPasswordPauseTimers;
    private String qqMobileAppId;
    private String weiboMobileAppId;
    private String weiboRedirectUrl;
    private String weChatMobileAppId;
    private String weChatSecret;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public ArrayList<String> getSsoAppList() {
        return ssoAppList;
    }

    public void setSsoAppList(ArrayList<String> ssoAppList) {
        this.ssoAppList = ssoAppList;
    }

    public String getFindPasswordReturnUrl() {
        return findPasswordReturnUrl;
    }

    public void setFindPasswordReturnUrl(String findPasswordReturnUrl) {
        this.findPasswordReturnUrl = findPasswordReturnUrl;
    }

    public String getWebViewSkin() {
        return webViewSkin;
    }

    public void setWebViewSkin(String webViewSkin) {
        this.webViewSkin = webViewSkin;
    }

    public boolean isFindPasswordDestroyFlag() {
        return findPasswordDestroyFlag;
    }

    public void setFindPasswordDestroyFlag(boolean findPasswordDestroyFlag) {
        this.findPasswordDestroyFlag = findPasswordDestroyFlag;
    }

    public boolean isFindPasswordPauseTimers() {
        return findPasswordPauseTimers;
    }

    public void setFindPasswordPauseTimers(boolean findPasswordPauseTimers) {
        this.findPasswordPauseTimers = findPasswordPauseTimers;
    }

    public String getQqMobileAppId() {
        return qqMobileAppId;
    }

    public void setQqMobileAppId(String qqMobileAppId) {
        this.qqMobileAppId = qqMobileAppId;
    }

    public String getWeiboMobileAppId() {
        return weiboMobileAppId;
    }

    public void setWeiboMobileAppId(String weiboMobileAppId) {
        this.weiboMobileAppId = weiboMobileAppId;
    }

    public String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public void setWeiboRedirectUrl(String weiboRedirectUrl) {
        this.weiboRedirectUrl = weiboRedirectUrl;
    }

    public String getWeChatMobileAppId() {
        return weChatMobileAppId;
    }

    public void setWeChatMobileAppId(String weChatMobileAppId) {
        this.weChatMobileAppId = weChatMobileAppId;
    }

    public String getWeChatSecret() {
        return weChatSecret;
    }

    public void setWeChatSecret(String weChatSecret) {
        this.weChatSecret = weChatSecret;
    }
}
