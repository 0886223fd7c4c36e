package com.evrovan.yhgamebox.core;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.RxBus;

/**
 * The app's event bus: the shared RxBus instance.
 */
public final class BusProvider {
    private BusProvider() {
    }

    public static Bus getBus() {
        return RxBus.get();
    }
}
