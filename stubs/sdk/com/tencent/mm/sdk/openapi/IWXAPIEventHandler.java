/*
 * Stand-in for the WeChat SDK's reply handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler),
 * which no package registry serves.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
