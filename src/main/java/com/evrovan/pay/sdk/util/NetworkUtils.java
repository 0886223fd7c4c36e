/*
 * Reports whether any network known to the ConnectivityManager is in the CONNECTED state, logging
 * the type of the first one found. It returns false when the manager is unavailable, when the list
 * is null, or when nothing is connected.
 */
package com.evrovan.pay.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils {
	private static final String tag = "com.evrovan.pay.sdk.c.b";
	
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager mgrConn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if (mgrConn == null)
		{
			Log.d(tag, "+++couldn't get connectivity manager");
		}
		else
		{
			// Scans every listed network, not just the active one, so any single connected
			// interface makes the result true.
			NetworkInfo[] netInfos = mgrConn.getAllNetworkInfo();
			if (netInfos != null)
				for (int i = 0; i < netInfos.length; ++i)
					if (netInfos[i].getState() == NetworkInfo.State.CONNECTED)
					{
						Log.d(tag, "+++network is available: " + netInfos[i].getTypeName());
						return true;
					}
		}
		// 网络不通
		Log.d(tag, "+++network is not available");
		return false;
	
	}

}
