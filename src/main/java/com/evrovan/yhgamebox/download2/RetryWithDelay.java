/*
 * Supplies the retryWhen handler used by GameServer.startServer. Each error from the source either
 * becomes a timer that triggers a resubscribe or is passed on to end the stream.
 */
package com.evrovan.yhgamebox.download2;

import java.net.BindException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1 {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * Never reset, so maxRetries limits retries over the whole life of this instance. Errors of
     * any type increase it.
     */
    private int retryCount;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Object call(Object o) {
        return retryWithDelay((Observable) o);
    }

    public Observable<?> retryWithDelay(final Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return decide((Throwable) o);
                    }

                    public Observable<?> decide(Throwable throwable) {
                        // With maxRetries 3, the first three BindExceptions each wait delayMillis
                        // and retry. The fourth error, or an error of any other kind, is
                        // re-emitted and ends the retries.
                        if (++retryCount <= maxRetries) {
                            if (throwable instanceof BindException) {
                                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                            }
                        }
                        return Observable.error(throwable);
                    }
                });
    }

}
