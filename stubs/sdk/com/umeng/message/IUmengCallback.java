// Stand-in for Umeng push's com.umeng.message.IUmengCallback (not served by Maven Central).
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
