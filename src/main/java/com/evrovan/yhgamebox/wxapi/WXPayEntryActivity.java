package com.evrovan.yhgamebox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evrovan.pay.sdk.wechat.WechatPayManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat delivers pay results (<applicationId>.wxapi.WXPayEntryActivity): hands them to the pay SDK.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WechatPayManager.getInstance().getApi();
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatPayManager.getInstance().onResponse(resp);
        finish();
    }
}
