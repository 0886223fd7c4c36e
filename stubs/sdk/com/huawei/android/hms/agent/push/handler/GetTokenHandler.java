// Stand-in for Huawei HMS Agent's com.huawei.android.hms.agent.push.handler.GetTokenHandler (not
// served by Maven Central).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
