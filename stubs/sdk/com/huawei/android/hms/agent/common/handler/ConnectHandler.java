// Stand-in for Huawei HMS Agent's com.huawei.android.hms.agent.common.handler.ConnectHandler (not
// served by Maven Central).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
