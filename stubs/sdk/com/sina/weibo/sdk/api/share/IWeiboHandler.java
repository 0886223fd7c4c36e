/*
 * Stand-in for the Weibo SDK's reply handlers (com.sina.weibo.sdk.api.share.IWeiboHandler), which
 * no package registry serves.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
