/*
 * Stand-in for the Xiaomi account SDK's sign-in result (com.xiaomi.account.openauth.XiaomiOAuthResults),
 * which no package registry serves.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String code;
    private final int errorCode;
    private final String errorMessage;

    XiaomiOAuthResults(String code, int errorCode, String errorMessage) {
        this.code = code;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCode() {
        return code;
    }
}
