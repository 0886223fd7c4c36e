/*
 * Stand-in for the QQ open SDK's callback (com.tencent.tauth.IUiListener), which no package
 * registry serves. See Tencent.java for how the stand-in answers.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
