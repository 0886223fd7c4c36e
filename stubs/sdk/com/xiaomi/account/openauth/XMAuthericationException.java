/*
 * Stand-in for the Xiaomi account SDK's error (com.xiaomi.account.openauth.XMAuthericationException,
 * spelled as the SDK spells it), which no package registry serves.
 */
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
