package com.evrovan.passportsdk;

import org.json.JSONObject;

/**
 * Receives the result of a passport call: the returned data, or an error code and message.
 */
public interface IResponseUIListener {
    void onSuccess(JSONObject result);

    void onFail(int errCode, String errMsg);
}
