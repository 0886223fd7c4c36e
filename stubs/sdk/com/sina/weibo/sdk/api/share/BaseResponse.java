/*
 * Stand-in for the Weibo SDK's share reply (com.sina.weibo.sdk.api.share.BaseResponse), which no
 * package registry serves. errCode: 0 ok, 1 cancelled, 2 failed.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
