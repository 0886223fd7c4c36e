/*
 * Stand-in for the WeChat SDK's pay reply (com.tencent.mm.sdk.modelpay.PayResp), which no package
 * registry serves.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return 5;
    }
}
