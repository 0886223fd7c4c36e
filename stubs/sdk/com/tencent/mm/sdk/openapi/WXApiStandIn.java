/*
 * Stand-in for the WeChat client behind the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi),
 * which no package registry serves. It is not WeChat and never pays. Like the client, it answers
 * a request by starting the calling app's entry activity with the reply in the extras
 * (<package>.wxapi.WXEntryActivity for sign-in and share, <package>.wxapi.WXPayEntryActivity for
 * pay), where handleIntent turns them back into the reply. Settings (Java system properties, read
 * at each call):
 *   -Dstub.signin.wechat.installed=true  WeChat counts as installed; unset: not installed.
 *   -Dstub.signin.wechat.openid=OPENID   sign-in succeeds with code "stub-wx-code-OPENID" (in
 *                                        "_wxapi_sendauth_resp_url" = "<appId>://oauth?code=..&state=..")
 *                                        and shares succeed; unset: both are cancelled by the user.
 * Pay (PayReq) always answers "user cancelled" (-2); only a test may set paidForTests (from a test
 * helper in this package) to have it answer paid. The last request sent is kept in lastRequest for
 * tests to inspect.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXApiStandIn implements IWXAPI {

    static volatile boolean paidForTests = false;

    public static volatile BaseReq lastRequest;

    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return Boolean.parseBoolean(System.getProperty("stub.signin.wechat.installed"));
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        lastRequest = req;
        String openid = System.getProperty("stub.signin.wechat.openid");
        int errCode = TextUtils.isEmpty(openid) ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        String entry = ".wxapi.WXEntryActivity";
        Intent reply = new Intent();
        reply.putExtra("_wxapi_command_type", req.getType());
        reply.putExtra("_wxapi_baseresp_transaction", req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                String code = "stub-wx-code-" + openid;
                reply.putExtra("_wxapi_sendauth_resp_token", code);
                reply.putExtra("_wxapi_sendauth_resp_url", appId + "://oauth?code=" + code + "&state=" + auth.state);
            }
            reply.putExtra("_wxapi_sendauth_resp_state", auth.state);
        } else if (req instanceof PayReq) {
            errCode = paidForTests ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            reply.putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId);
            entry = ".wxapi.WXPayEntryActivity";
        } else if (!(req instanceof SendMessageToWX.Req)) {
            return false;
        }
        reply.putExtra("_wxapi_baseresp_errcode", errCode);
        reply.setClassName(context.getPackageName(), context.getPackageName() + entry);
        reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(reply);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra("_wxapi_command_type")) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra("_wxapi_command_type", 0)) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                auth.url = intent.getStringExtra("_wxapi_sendauth_resp_url");
                resp = auth;
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            case 5:
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
                resp = pay;
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
        resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
        handler.onResp(resp);
        return true;
    }
}
