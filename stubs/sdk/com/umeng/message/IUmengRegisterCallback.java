// Stand-in for Umeng push's com.umeng.message.IUmengRegisterCallback (not served by Maven Central).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
