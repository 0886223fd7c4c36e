/*
 * Tracks the device's network type and mobile speed class in static fields and notifies registered
 * listeners when a connectivity broadcast arrives. refreshNetworkState reads ConnectivityManager
 * through the application instance, writes networkType and, on mobile, networkSpeed. onReceive and
 * the static isConnected, isWifi and isMobile checks call it first, so each answer reflects the
 * state at call time. Listeners belong to one receiver instance, while the state fields are shared
 * by every instance.
 */
package com.evrovan.yhgamebox.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evrovan.yhgamebox.GameBoxApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetStatusReceiver extends BroadcastReceiver {

    /**
     * Listeners are held by weak reference, so a registered object can still be garbage collected
     * without unregistering; cleared references stay in the list and are skipped when notifying.
     */
    private List<WeakReference<NetStatusListener>> listeners = new ArrayList<>();

    /**
     * networkType holds one of the STATE_ values and networkSpeed one of the SPEED_ values; each
     * speed value equals its generation number, so SPEED_3G is 3.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_WIFI = 1;
    public static final int STATE_MOBILE = 2;
    public static final int SPEED_NONE = 0;
    public static final int SPEED_2G = 2;
    public static final int SPEED_3G = 3;
    public static final int SPEED_4G = 4;
    public static int networkType;
    public static int networkSpeed;
    public static boolean networkAvailable;

    /**
     * Duplicates are not checked, so registering the same listener twice notifies it twice per
     * broadcast.
     */
    public void addListener(NetStatusListener listener) {
        listeners.add(new WeakReference<NetStatusListener>(listener));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshNetworkState();

        // 通知所有的订阅者当前网络发生变化
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                WeakReference<NetStatusListener> weakReference = listeners.get(i);
                if (weakReference != null) {
                    NetStatusListener listener = weakReference.get();
                    if (listener != null) {
                        // Each live listener receives the freshly computed networkType, never the
                        // speed class.
                        listener.onNetworkChanged(networkType);
                    }
                }
            }
        }

    }

    public interface NetStatusListener {
        void onNetworkChanged(int state);
    }

    public static boolean isConnected() {
        refreshNetworkState();
        return networkType != STATE_NONE;
    }

    public static boolean isWifi() {
        refreshNetworkState();
        return networkType == STATE_WIFI;
    }

    public static boolean isMobile() {
        refreshNetworkState();
        return networkType == STATE_MOBILE;
    }

    /**
     * 刷新当前网络类型，移动网络时同时刷新网络速度
     */
    private static void refreshNetworkState() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) GameBoxApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, the per-type info decides: Wi-Fi that is connected or
            // connecting wins over mobile, otherwise STATE_NONE; networkSpeed is left unchanged on
            // this path.
            if (activeNetInfo == null) {
                if (wifiNetInfo != null
                        && (wifiNetInfo.isConnected() || wifiNetInfo.isConnectedOrConnecting())) {
                    networkType = STATE_WIFI;

                } else if (mobNetInfo != null
                        && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting())) {
                    networkType = STATE_MOBILE;

                } else {
                    networkType = STATE_NONE;
                }
            } else {
                if (activeNetInfo.isConnected() || activeNetInfo.isConnectedOrConnecting()) {
                    // Wi-Fi is checked before mobile, so with both up the result is STATE_WIFI;
                    // when the active network is neither, networkType keeps its previous value.
                    if (wifiNetInfo != null && (wifiNetInfo.isConnected() || wifiNetInfo.isConnectedOrConnecting())) {
                        networkType = STATE_WIFI;
                    } else if (mobNetInfo != null && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting())) {
                        networkType = STATE_MOBILE;
                        int subType = mobNetInfo.getSubtype();
                        // The mobile subtype picks the speed class: GPRS, EDGE, CDMA, 1xRTT and
                        // iDEN give SPEED_2G, LTE gives SPEED_4G, UNKNOWN gives SPEED_NONE, and
                        // any other subtype, for example UMTS or HSPA, falls through to SPEED_3G.
                        switch (subType) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkSpeed = SPEED_2G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkSpeed = SPEED_4G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                networkSpeed = SPEED_NONE;
                                break;
                            default:
                                networkSpeed = SPEED_3G;
                                break;
                        }

                    }
                } else {
                    networkType = STATE_NONE;
                }
            }
        } catch (Exception e) {
            // On a failure, such as getSystemService returning null, the trace is printed and the
            // static fields keep their last values.
            e.printStackTrace();
        }
    }
}
