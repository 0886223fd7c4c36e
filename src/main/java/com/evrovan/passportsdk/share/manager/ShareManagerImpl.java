package com.evrovan.passportsdk.share.manager;

import android.content.Context;

import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the share managers: records each successful share as an analytics event.
 */
public abstract class ShareManagerImpl implements IShareManager {

    protected void onShareSuccess(Context context, String platform) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("platform", platform);
        SogouPlus.onEvent(context, "sg_passport_share", extra);
    }
}
