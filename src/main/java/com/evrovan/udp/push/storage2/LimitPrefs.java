/*
 * Stores tunable limits in the "push_dynastic" preference file: traffic ceilings for TCP and HTTP
 * on wifi and mobile, two sleep limits, a sleep cycle and a request cycle. The setters write at
 * once through PrefsUtil. The getters return built-in defaults when nothing is stored.
 * TrafficManager's checker compares the traffic ceilings with the counters kept in NetflowStore.
 */
package com.evrovan.udp.push.storage2;

import android.content.Context;

/**
 * 【状态存储模块】 SharedPreferences
 */
public class LimitPrefs {

	private static final String PREFS_NAME = "push_dynastic";

	public static final String KEY_NETFLOW_TCP_MOBILE_LIMIT = "netflow_tcp_mobile_limit";

	public static final String KEY_NETFLOW_TCP_WIFI_LIMIT = "netflow_tcp_wifi_limit";

	public static final String KEY_NETFLOW_HTTP_MOBILE_LIMIT = "netflow_http_mobile_limit";

	public static final String KEY_NETFLOW_HTTP_WIFI_LIMIT = "netflow_http_wifi_limit";

	public static final String KEY_SLEEP_MOBILE_LIMIT = "sleep_mobile_limit";

	public static final String KEY_SLEEP_WIFI_LIMIT = "sleep_wifi_limit";

	public static final String KEY_SLEEP_CYCLE = "sleep_cycle";

	public static final String KEY_REQUEST_CYCLE = "request_cycle";

	private static LimitPrefs instance;

	private Context context;

	private LimitPrefs(Context context) {
		this.context = context;
	}

	public static synchronized LimitPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new LimitPrefs(context);
		}

		return instance;
	}

	/**
	 * Ints and longs are read back exactly as stored, so a limit set to 0 stays 0 and does not
	 * fall back to the default.
	 */
	public void setTcpMobileLimit(int limit) {
		PrefsUtil.putInt(context, PREFS_NAME,
				KEY_NETFLOW_TCP_MOBILE_LIMIT, limit);
	}

	public void setTcpWifiLimit(int limit) {
		PrefsUtil.putInt(context, PREFS_NAME, KEY_NETFLOW_TCP_WIFI_LIMIT,
				limit);
	}

	public void setHttpMobileLimit(int limit) {
		PrefsUtil.putInt(context, PREFS_NAME, KEY_NETFLOW_HTTP_MOBILE_LIMIT,
				limit);
	}

	public void setHttpWifiLimit(int limit) {
		PrefsUtil.putInt(context, PREFS_NAME, KEY_NETFLOW_HTTP_WIFI_LIMIT,
				limit);
	}

	public void setSleepMobileLimit(int limit) {
		PrefsUtil.putInt(context, PREFS_NAME, KEY_SLEEP_MOBILE_LIMIT, limit);
	}

	public void setSleepWifiLimit(int limit) {
		PrefsUtil.putInt(context, PREFS_NAME, KEY_SLEEP_WIFI_LIMIT, limit);
	}

	public void setSleepCycle(long cycle) {
		PrefsUtil.putLong(context, PREFS_NAME, KEY_SLEEP_CYCLE, cycle);
	}

	public void setRequestCycle(long cycle) {
		PrefsUtil.putLong(context, PREFS_NAME, KEY_REQUEST_CYCLE, cycle);
	}

	/**
	 * 2000000 when unset. This mobile default is one fifth of the wifi default of 10000000, and
	 * the HTTP getters use the same pair.
	 */
	public int getTcpMobileLimit() {
		int limit = PrefsUtil.getInt(context, PREFS_NAME,
				KEY_NETFLOW_TCP_MOBILE_LIMIT, 2000000);
		return limit;
	}

	public int getTcpWifiLimit() {
		int limit = PrefsUtil.getInt(context, PREFS_NAME,
				KEY_NETFLOW_TCP_WIFI_LIMIT, 10000000);
		return limit;
	}

	public int getHttpWifiLimit() {
		int limit = PrefsUtil.getInt(context, PREFS_NAME,
				KEY_NETFLOW_HTTP_WIFI_LIMIT, 10000000);
		return limit;
	}

	public int getHttpMobileLimit() {
		int limit = PrefsUtil.getInt(context, PREFS_NAME,
				KEY_NETFLOW_HTTP_MOBILE_LIMIT, 2000000);
		return limit;
	}

	/**
	 * Defaults to 0 when no request cycle was stored.
	 */
	public long getRequestCycle() {
		long cycle = PrefsUtil.getLong(context, PREFS_NAME,
				KEY_REQUEST_CYCLE, 0);
		return cycle;
	}

	/**
	 * 10 * 60 * 1000 gives a default of 600000.
	 */
	public long getSleepCycle() {
		long cycle = PrefsUtil.getLong(context, PREFS_NAME,
				KEY_SLEEP_CYCLE, 10 * 60 * 1000);
		return cycle;
	}

	/**
	 * Defaults to 5 on mobile, while getSleepWifiLimit defaults to 10.
	 */
	public int getSleepMobileLimit() {
		int sleepThres = PrefsUtil.getInt(context, PREFS_NAME,
				KEY_SLEEP_MOBILE_LIMIT, 5);
		return sleepThres;
	}

	public int getSleepWifiLimit() {
		int sleepThres = PrefsUtil.getInt(context, PREFS_NAME,
				KEY_SLEEP_WIFI_LIMIT, 10);
		return sleepThres;
	}

}
