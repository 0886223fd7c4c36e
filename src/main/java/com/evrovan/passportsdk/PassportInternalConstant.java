package com.evrovan.passportsdk;

/**
 * The passport server's addresses. The WAP third-party pages end in "client_id=", so the caller
 * appends its client id directly.
 */
public class PassportInternalConstant {

    public static final String PASSPORT_HOST = "https://account.passport.example";

    public static final String PASSPORT_URL_LOGIN = PASSPORT_HOST + "/sdk/login";
    public static final String PASSPORT_URL_CHECKCODE = PASSPORT_HOST + "/sdk/captcha?token=";
    public static final String PASSPORT_URL_GETUSERINFO = PASSPORT_HOST + "/sdk/userinfo";
    public static final String PASSPORT_URL_VERIFY_SGID = PASSPORT_HOST + "/sdk/verify_sgid";
    public static final String PASSPORT_URL_LOGOUT = PASSPORT_HOST + "/sdk/logout";
    public static final String PASSPORT_URL_SSO_CHECKAPP = PASSPORT_HOST + "/sdk/sso/check_app";
    public static final String PASSPORT_URL_SSO_SWAPSGID = PASSPORT_HOST + "/sdk/sso/swap_sgid";
    public static final String PASSPORT_URL_AUTH_QQ = PASSPORT_HOST + "/sdk/auth/qq";
    public static final String PASSPORT_URL_AUTH_WEIBO = PASSPORT_HOST + "/sdk/auth/weibo";
    public static final String PASSPORT_URL_AUTH_WEIXIN = PASSPORT_HOST + "/sdk/auth/weixin";
    public static final String PASSPORT_URL_AUTH_MI = PASSPORT_HOST + "/sdk/auth/mi";
    public static final String PASSPORT_URL_AUTH_HUAWEI = PASSPORT_HOST + "/sdk/auth/huawei";
    public static final String PASSPORT_URL_WAP_REGIST = PASSPORT_HOST + "/sdk/regist";
    public static final String PASSPORT_URL_GETVERIFYCODE = PASSPORT_HOST + "/sdk/sms/send";

    public static final String PASSPORT_URL_WAP_LOGIN_INDEX = PASSPORT_HOST + "/wap/login";
    public static final String PASSPORT_URL_FINDPASSWORD = PASSPORT_HOST + "/wap/findpwd";
    public static final String PASSPORT_URL_WAP_QQ = PASSPORT_HOST + "/wap/connect/qq?client_id=";
    public static final String PASSPORT_URL_WAP_WEIBO = PASSPORT_HOST + "/wap/connect/weibo?client_id=";
    public static final String PASSPORT_URL_WAP_REN = PASSPORT_HOST + "/wap/connect/renren?client_id=";
    public static final String PASSPORT_URL_WAP_BAIDU = PASSPORT_HOST + "/wap/connect/baidu?client_id=";
}
