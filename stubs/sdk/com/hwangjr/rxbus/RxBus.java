// Stand-in for com.hwangjr.rxbus (not served by Maven Central): RxBus.get(), the app-wide event bus.
package com.hwangjr.rxbus;

/**
 * Holds the one bus of the process.
 */
public final class RxBus {

    private static final Bus BUS = new Bus();

    private RxBus() {
    }

    public static Bus get() {
        return BUS;
    }
}
