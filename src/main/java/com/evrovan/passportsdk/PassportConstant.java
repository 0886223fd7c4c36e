/*
 * Holds the SDK's shared constants: OAuth redirect URLs and scopes, the Xiaomi token endpoint,
 * JSON key and cache names, and the integer error codes that reach callers through
 * IResponseUIListener.onFail. Codes from 400 to 503 carry HTTP status numbers, small negative
 * values mark failures on the device, and the rest cover login, token, share and account errors
 * named by their comments. Several codes and the default message are not final, so code anywhere
 * can reassign them at runtime.
 */
package com.evrovan.passportsdk;

public class PassportConstant {

    public static final String REDIRECT_URL_FOR_WEIBO = "https://api.weibo.com/oauth2/default.html";

    /**
     * MILoginManager falls back to this when its redirectUrl argument is empty, and
     * requestAccessToken then sends it as redirect_uri.
     */
    public static final String REDIRECT_URL_FOR_MI = "https://account.passport.example";

    /**
     * Ends with '?' because requestAccessToken appends "client_id=..." directly after it; without
     * it the parameters would run into the path.
     */
    public static final String ACCESS_TOKEN_FOR_MI = "https://account.xiaomi.com/oauth2/token?";

    /**
     * Comma-separated scopes passed as one string, as in the other scope constants.
     */
    public static final String SCOPE_FOR_WEIXIN = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_timeline";

    public static final String SCOPE_FOR_QQ = "all";

    public static final String SCOPE_FOR_WEIBO = "allemail,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

    public static final String STATE_FOR_WEIXIN = "sogou_sdk";

    public static final String LARGER_AVATAR = "large_avatar";

    public static final String MID_AVATAR = "mid_avatar";

    public static final String TINY_AVATAR = "tiny_avatar";

    /**
     * MILoginManager uses the literal "sgid" rather than this constant, so changing the value here
     * alone does not change those reads.
     */
    public static final String SGID = "sgid";

    public static final String USERID = "userid";

    public static final String UNIQNAME = "uniqname";

    public static final String GENDER = "gender";

    public static final String CACHE_FILE_NAME = "packagecache.txt";

    /**
     * Starts with a slash so it can be appended straight onto a directory path.
     */
    public static final String CACHE_DIR_NAME = "/com.evrovan.passport";

    public static final String SDK_VERSION = "1.4.3.8";

    public static final String META_SDK_VERSION = "sg_passport_sdk_version";

    /**
     * Same numbers as the matching HTTP status codes.
     */
    public static final int ERR_CODE_HTTP_FAIL_BADREQUEST = 400;
    public static final int ERR_CODE_HTTP_FAIL_UNAUTHORIZED = 401;
    public static final int ERR_CODE_HTTP_FAIL_NOTFOUND = 404;
    public static final int ERR_CODE_HTTP_FAIL_METHODNOTALLOWED = 405;
    public static final int ERR_CODE_HTTP_FAIL_REQUESTTIMEOUT = 408;
    public static final int ERR_CODE_HTTP_FAIL_LENGTHREQUIRED = 411;
    public static final int ERR_CODE_HTTP_FAIL_SERVERERROR = 500;
    public static final int ERR_CODE_HTTP_FAIL_SERVERUNAVAILABLE = 503;

    /**
     * Negative values from here down mark failures detected on the device.
     */
    public static final int ERR_CODE_HTTP_REQUEST_THROWABLE = -10;

    public static final int ERR_CODE_INVALID_CONTEXT = -9;

    // json解析异常
    public static final int ERR_CODE_JSON_ERR = -8;

    /**
     * Not final; getUserInfo reports it when the cached user info is not valid JSON.
     */
    public static int ERR_CODE_RESULT_FORMAT = -6;

    // json解析异常
    public static final int ERR_CODE_RESULT_JSONEXCEPTION = -5;

    // 获取result数据失败
    public static final int ERR_CODE_RESULT_GETDATA = -4;

    // 获取response数据失败
    public static final int ERR_CODE_RESULT_GETRESPONSE = -3;

    // 网络错误
    public static int ERR_CODE_NO_NETWORK = -2;

    public static final int ERR_CODE_UNKNOWN_ERR = -11;
    public static final int ERR_CODE_HTTP_FAIL_CONNECTTIMEOUT = -15;
    public static final int ERR_CODE_HTTP_FAIL_EXCEPTION_CLIENTPROTOCOL = -14;
    /**
     * MILoginManager reports this for IOException during authorization and for URL-encoding
     * failures in the token request.
     */
    public static final int ERR_CODE_HTTP_FAIL_EXCEPTION_IO = -13;

    // Params error
    public static final int ERR_CODE_BAD_PARAMS = -3001;
    public static final int ERR_CODE_BAD_URL = -3002;

    // 操作成功
    public static int ERR_CODE_OK = 0;
    public static int ERR_CODE_QQ_PARAM_ERR = -4005;
    public static int ERR_CODE_WECHAT_PARAM_ERR = -4006;
    // 参数错误
    public static int ERR_CODE_LOGIN_PARAM = 10002;
    // 网络质量不佳
    public static int ERR_CODE_LOGIN_NETWORK_QUALITY = -30001;
    // 系统繁忙
    public static int ERR_CODE_LOGIN_SYSTEM = 10001;
    // 签名错误
    public static int ERR_CODE_LOGIN_SIGN_CODE = 10003;
    // 未注册申请的app信息
    public static int ERR_CODE_LOGIN_CLIENT_ID = 10010;
    // 授权失败或过期
    public static int ERR_CODE_LOGIN_TOKEN_EXPIRE = 100014;
    // token失效
    public static int ERR_CODE_LOGIN_TOKEN_INVALIDATE = 100015;
    // token校验不通过
    public static int ERR_CODE_LOGIN_TOKEN_CHECK_FAIL = 100016;
    // 签名错误
    public static int ERR_CODE_SIGN_ERROR = 100017;
    // 认证异常
    public static int ERR_CODE_AUTH_EXCEPTION = 100018;
    // 未安装客户端
    public static int ERR_CODE_NOT_INSTALL = 100019;
    // 该应用未被授权
    public static int ERR_CODE_AUTH_DENIED = 100020;
    // 没有调用发送请求发送异常
    public static int ERR_CODE_LOGIN_SENT_FAILED = 100021;
    // 没有调用发送请求发送异常（请求验证码发送异常）
    public static int ERR_CODE_REQUEST_CODE_FAILED = 100022;
    // 没有调用发送请求发送异常（stateSign发送异常）
    public static int ERR_CODE_STATE_FAILED = 100023;
    // 微信不支持sso登录
    public static int ERR_CODE_WEIXIN_NOT_SUPPORT_SSO = 100024;
    // 未安装QQ软件
    public static int ERR_CODE_QQ_UNINSTALL = 100025;
    // QQ返回信息json对象为空
    public static int ERR_CODE_QQ_INFO_NULL = 100026;
    public static int ERR_CODE_WEIBO_ASSIT_ERR = 100027;
    // 用户未授权该应用
    public static int ERR_CODE_LOGIN_NOT_AUTH_APP = 100030;
    // 客户端主动取消了授权
    public static int ERR_CODE_LOGIN_CANCEL_AUTH = 30016;
    // 用户取消登录
    public static int ERR_CODE_LOGIN_CANCEL = -1;
    // 用户取消分享
    public static int ERR_CODE_USER_SHARE_CANCEL = -4001;
    // 分享失败
    public static int ERR_CODE_USER_SHARE_FAIL = -4002;
    // 分享成功
    public static int ERR_CODE_USER_SHARE_SUCC = -4000;
    // 分享类型错误
    public static int ERR_CODE_SHARE_TYPE_ERR = -4003;
    // 微博客户端分享参数错误
    public static int ERR_CODE_WB_PARAM_ERR = -4004;
    //没有获取到用户信息
    public static int ERR_CODE_USERINFO_NOT_LOGIN = -2001;
    /**
     * getUserInfo reports this when no user info is cached, for example after logout.
     */
    public static int ERR_CODE_USERINFO_NO_CONTENT = -2002;

    /**
     * These 20200-range account codes are final, unlike ERR_CODE_LOGIN_SSO_AFTER_AUTH below.
     */
    public static final int ERR_CODE_ACCOUNT_BIND_NOTEXIST = 20207;

    public static final int ERR_CODE_ACCOUNT_USERNAME_PWD_ERROR = 20206;

    public static final int ERR_CODE_NO_SUCH_ACCOUNT = 20205;

    public static final int ERR_CODE_ACCOUNT_USERNAME_IP_INBLACKLIST = 20230;

    public static final int ERR_CODE_ACCOUNT_KILLED = 20232;

    public static final int ERR_CODE_ACCOUNT_NO_ACTIVED_FAILED = 20231;

    public static final int ERR_CODE_LOGIN_CHECKCODE = 20221;

    public static final int ERR_CODE_ACCOUNT_PHONE_OBTAIN_FAILED = 20217;

    public static final int ERR_CODE_LOGIN_OFTEN = 20257;

    /**
     * Not final, so its value can be reassigned at runtime.
     */
    public static int ERR_CODE_LOGIN_SSO_AFTER_AUTH = 20256;

    /**
     * Shared default failure message; not final, so it can be replaced at runtime.
     */
    public static String ERROR_MSG_DEFAULT = "登录失败";

    public static final int LIMIT_SIZE_NUM = 11;

    public static final int LIMIT_SIZE_PSW = 16;
}
