/*
 * Stand-in for the Xiaomi account SDK's pending result (com.xiaomi.account.openauth.XiaomiOAuthFuture),
 * which no package registry serves.
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface XiaomiOAuthFuture<V> {
    V getResult(long timeout, TimeUnit unit)
            throws OperationCanceledException, IOException, XMAuthericationException;
}
