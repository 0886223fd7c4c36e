/*
 * Keeps running traffic counters and a start time in the "push_netflow" preference file, all
 * stored as decimal strings. Each counter key is built by NetflowKey from the network (wifi or
 * 3G), the direction (up or down) and the protocol (http or tcp), which gives eight counters.
 * TrafficManager reads a counter, adds to it and writes it back through these methods.
 */
package com.evrovan.udp.push.storage2;

import android.content.Context;
import android.text.TextUtils;

public class NetflowStore {

	private static final String PREFS_NAME = "push_netflow";

	private static NetflowStore instance;

	private Context context;

	private NetflowStore(Context context) {
		this.context = context;
	}

	public static synchronized NetflowStore getInstance(Context context) {
		if (instance == null) {
			instance = new NetflowStore(context);
		}

		return instance;
	}

	public void saveHttpTraffic(boolean isWifi, boolean isUpload,
			int traffic) {
		NetflowKey key = new NetflowKey();
		key.setType(NetflowKey.TYPE_HTTP);
		key.setUpload(isUpload);
		key.setWifi(isWifi);
		saveValue(key, traffic);
	}

	public void saveTcpTraffic(boolean isWifi, boolean isUpload,
			int traffic) {
		NetflowKey key = new NetflowKey();
		key.setType(NetflowKey.TYPE_TCP);
		key.setUpload(isUpload);
		key.setWifi(isWifi);

		saveValue(key, traffic);
	}

	/**
	 * For example, wifi, upload and http with a value of 1500 store "1500" under "wifi_up_http".
	 */
	public void saveValue(NetflowKey key, int value) {
		String prefsKey = key.toKey();
		String prefsValue = "" + value;
		putValue(prefsKey, prefsValue);
	}

	/**
	 * The "start_time" literal must match the one in getStartTime; it shares the file with the
	 * counters.
	 */
	public void saveStartTime(long time) {
		String key = "start_time";
		String value = "" + time;
		putValue(key, value);
	}

	/**
	 * Writes with an empty key are dropped silently.
	 */
	private void putValue(String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}

		PrefsUtil.putString(context, PREFS_NAME, key, value);
	}

	public int getHttpTraffic(boolean isWifi, boolean isUpload) {
		NetflowKey key = new NetflowKey();
		key.setType(NetflowKey.TYPE_HTTP);
		key.setUpload(isUpload);
		key.setWifi(isWifi);

		return getValue(key);
	}

	public int getTcpTraffic(boolean isWifi, boolean isUpload) {
		NetflowKey key = new NetflowKey();
		key.setType(NetflowKey.TYPE_TCP);
		key.setUpload(isUpload);
		key.setWifi(isWifi);

		return getValue(key);
	}

	/**
	 * A null key gives 0. Text that is not an int makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public int getValue(NetflowKey key) {

		if (key == null) {
			return 0;
		}
		String prefsKey = key.toKey();

		String prefsValue = getRawValue(prefsKey);

		// getRawValue falls back to "0", so this check only catches the null it returns for an
		// empty key.
		if (TextUtils.isEmpty(prefsValue)) {
			return 0;
		}

		int value = Integer.parseInt(prefsValue);
		return value;
	}

	/**
	 * Returns 0 when no start time was ever saved, because the raw value then reads "0".
	 */
	public long getStartTime() {
		String value = getRawValue("start_time");

		if (TextUtils.isEmpty(value)) {
			return 0;
		}

		long realValue = Long.parseLong(value);
		return realValue;
	}

	/**
	 * Returns "0" for a missing key, and also for a key stored as "", because PrefsUtil.getString
	 * treats empty as absent.
	 */
	private String getRawValue(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		String value = PrefsUtil.getString(context, PREFS_NAME, key, "0");
		return value;
	}

	/**
	 * This is a non-static inner class, so each key is created through a NetflowStore instance.
	 */
	public class NetflowKey {

		public static final String TYPE_HTTP = "http";
		public static final String TYPE_TCP = "tcp";

		private static final String SEPARATOR = "_";

		private boolean upload;
		private boolean wifi;
		private String type;

		/**
		 * @return the upload
		 */
		public boolean isUpload() {
			return upload;
		}

		/**
		 * @param upload
		 *            the upload to set
		 */
		public void setUpload(boolean upload) {
			this.upload = upload;
		}

		/**
		 * @return the wifi
		 */
		public boolean isWifi() {
			return wifi;
		}

		/**
		 * @param wifi
		 *            the wifi to set
		 */
		public void setWifi(boolean wifi) {
			this.wifi = wifi;
		}

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param type
		 *            the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * For example, wifi=false, upload=true and type "tcp" give "3G_up_tcp". A null type
		 * produces the text "null" at the end.
		 */
		public String toKey() {
			String key = "";
			if (wifi) {
				key = key + "wifi";
			} else {
				key = key + "3G";
			}
			key = key + SEPARATOR;

			if (upload) {
				key = key + "up";
			} else {
				key = key + "down";
			}

			key = key + SEPARATOR;

			key = key + type;

			return key;
		}
	}
}
