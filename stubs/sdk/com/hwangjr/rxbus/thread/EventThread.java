// Stand-in for com.hwangjr.rxbus (not served by Maven Central): the thread a subscriber is called on.
package com.hwangjr.rxbus.thread;

public enum EventThread {
    /** The main looper's thread, reached through a Handler post. */
    MAIN_THREAD
}
