package com.evrovan.passportsdk.share.entity;

/**
 * The share platform's app id, with Weibo's redirect URL and scope.
 */
public class AppidObject {
    public String appid;
    public String redirectUrl;
    public String scope;
}
