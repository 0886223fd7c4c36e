/*
 * Stand-in for the WeChat SDK's sign-in request and reply (com.tencent.mm.sdk.modelmsg.SendAuth),
 * which no package registry serves. See openapi/WXApiStandIn.java.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String url;

        @Override
        public int getType() {
            return 1;
        }
    }
}
