package com.evrovan.yhgamebox.receive;

/**
 * Registered by GameBoxApp for android.net.wifi.STATE_CHANGE: refreshes the network state that
 * NetStatusReceiver keeps, as a connectivity change does.
 */
public class WifiConnectChangedReceiver extends NetStatusReceiver {
}
