/*
 * Runs a resend countdown on a TextView. start records an elapsedRealtime finish time and posts
 * the first tick to a Handler bound to the constructing thread's looper. Each tick shows the
 * seconds left and reschedules itself until time runs out, then resetState re-enables the view and
 * restores its label. finishTime and stopped are read and written under the instance lock by
 * start, stop and the handler. The view is held weakly, so a destroyed screen is not kept alive
 * and ticks just skip the update.
 */
package com.evrovan.yhgamebox.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Schedule a timer and makes changes to verify code timer
 *
 */
public class VerifyCodeTimer {

    private static final int MSG_TICK = 1;

    private final long duration;
    private final long interval;
    /**
     * False while the countdown text is showing, true after resetState.
     */
    boolean enabled = true;

    private long finishTime;
    private boolean stopped = false;

    private WeakReference<TextView> textViewRef;

    public VerifyCodeTimer(long duration, long interval, TextView tv) {
        this.duration = duration;
        this.interval = interval;
        textViewRef = new WeakReference<TextView>(tv);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The stopped flag makes a tick already being handled return early. Pending ticks are removed,
     * and the label is restored at once.
     */
    public final synchronized void stop() {
        stopped = true;
        tickHandler.removeMessages(MSG_TICK);
        resetState();
    }

    /**
     * A non-positive duration resets the view immediately. Otherwise the first tick is sent
     * without delay, so the text updates right away.
     */
    public final synchronized VerifyCodeTimer start() {
        stopped = false;
        if (duration <= 0) {
            resetState();
            return this;
        }

        finishTime = SystemClock.elapsedRealtime() + duration;
        Message msg = tickHandler.obtainMessage(MSG_TICK);
        tickHandler.sendMessage(msg);
        return this;
    }


    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (VerifyCodeTimer.this) {
                if (stopped) {
                    return;
                }

                // Based on elapsedRealtime, so changes to the wall clock do not affect the
                // countdown.
                final long millisLeft = finishTime - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    resetState();
                } else if (millisLeft < interval) {
                    // no tick, just wait until the countdown ends
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else {
                    // Example with interval 1000: an update taking 30 ms gives a delay of 970. One
                    // taking 2300 ms gives -1300, which the loop raises to 700.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    // The displayed seconds are truncated: 59,999 ms left shows 59.
                    updateCountdownText(millisLeft);

                    // take into account the time spent updating the text
                    long delay = lastTickStart + interval - SystemClock.elapsedRealtime();

                    // special case: the update took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += interval;

                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };

    /**
     * Sets the enabled flag false and, if the view still exists, shows the remaining whole
     * seconds.
     */
    public void updateCountdownText(long millisLeft) {
        enabled = false;
        TextView tv = textViewRef.get();
        if (tv != null) {
            tv.setText((millisLeft / 1000) + "秒后可重发");
        }
    }

    /**
     * Called when the countdown ends, on stop, and by start with a non-positive duration; it
     * re-enables the view and restores its initial label.
     */
    public void resetState() {
        enabled = true;
        TextView tv = textViewRef.get();
        if (tv != null) {
            tv.setEnabled(true);
            tv.setText("获取验证码");
        }
    }

}
