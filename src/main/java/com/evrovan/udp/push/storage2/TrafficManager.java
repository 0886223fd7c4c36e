/*
 * Counts HTTP traffic by estimate and TCP traffic by exact byte length, keeping running totals per
 * network and direction in NetflowStore. It decides whether more traffic may be sent by comparing
 * those totals with the limits in LimitPrefs. The network is looked up through NetworkUtil2 on
 * every call, and anything other than "wifi" counts as mobile. Counters are reset when a day has
 * passed since the start time or the start time lies in the future; this is checked on each allow
 * query, and resetIfExpired resets them unconditionally.
 */
package com.evrovan.udp.push.storage2;

import android.content.Context;

import com.evrovan.udp.push.util.NetworkUtil2;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 统计流量。
 */
public class TrafficManager {

	/**
	 * 86400000 fits in an int.
	 */
	private static final int ONE_DAY_MS = 24 * 60 * 60 * 1000;

	private static final int ONE_SECOND_MS = 1000;

	private static final int ONE_MILLION = 1000000;

	private static final int ONE_HOUR_MS = 60 * 60 * 1000;

	private static final String CHARSET = "UTF-8";

	private static TrafficManager instance;

	private Context context;

	private TrafficChecker trafficChecker;

	private NetflowStore netflowStore;

	private TrafficManager(Context context) {
		super();
		this.context = context;

		netflowStore = NetflowStore.getInstance(this.context);
		// The checker is an inner class, so it uses this instance's netflowStore.
		trafficChecker = new TrafficChecker(this.context);
	}

	public static synchronized TrafficManager getInstance(Context context) {
		if (instance == null) {
			instance = new TrafficManager(context);
		}

		return instance;
	}

	/**
	 * The estimate is 79, plus name+value+4 per header, plus url length+4, plus body length. For
	 * example, one header "Host: x" (4+1+4=9), a 10-character url (14) and a 20-character body
	 * give 79+9+14+20=122. Lengths are counted in UTF-16 characters, not encoded bytes.
	 */
	public void recordHttpUpload(String url, Header[] headers, String body) {
		// 请求行及固定首部的估算长度
		int traffic = 79;

		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				Header header = headers[i];
				if (header == null || header.getName() == null
						|| header.getValue() == null) {
					continue;
				}
				// 每行中间要加一个：和一个空格，后面多跟个\r\n,三个加起来就是4
				traffic += header.getName().length() + header.getValue().length()
						+ 4;
			}
		}
		if (url != null) {
			traffic += url.length();
			// 第一行最开始跟了个GET和一个空格
			traffic += 1 + 3;
		}
		if (body != null) {

			traffic += body.length();
		}

		// The estimate is added to the upload counter of the network in use right now.
		boolean isWifi = isWifi(context);
		int oldTraffic = netflowStore.getHttpTraffic(isWifi, true);
		int totalTraffic = oldTraffic + traffic;
		netflowStore.saveHttpTraffic(isWifi, true, totalTraffic);
	}

	/**
	 * Uses the same header and url estimate as recordHttpUpload, but without the fixed 79 base,
	 * and adds the response content length.
	 */
	public void recordHttpDownload(String url, Header[] headers, String content) {
		int traffic = 0;

		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				Header header = headers[i];
				if (header == null || header.getName() == null
						|| header.getValue() == null) {
					continue;
				}
				// 每行中间要加一个：和一个空格，后面多跟个\r\n,三个加起来就是4
				traffic += header.getName().length() + header.getValue().length()
						+ 4;
			}
		}
		if (url != null) {
			traffic += url.length();
			// 第一行最开始跟了个GET和一个空格
			traffic += 1 + 3;
		}
		if (content != null) {

			traffic += content.length();
		}

		boolean isWifi = isWifi(context);
		int oldTraffic = netflowStore.getHttpTraffic(isWifi, false);
		int totalTraffic = oldTraffic + traffic;
		netflowStore.saveHttpTraffic(isWifi, false, totalTraffic);
	}

	/**
	 * TCP counts the exact array length. Errors such as a stored counter that cannot be parsed are
	 * printed, and the counter is left as it was.
	 */
	public void recordTcpUpload(byte[] data) {
		if (data == null) {
			return;
		}

		boolean isWifi = isWifi(context);
		try {
			int oldTraffic = netflowStore.getTcpTraffic(isWifi, true);
			int totalTraffic = oldTraffic + data.length;
			netflowStore.saveTcpTraffic(isWifi, true, totalTraffic);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void recordTcpDownload(byte[] data) {
		if (data == null) {
			return;
		}

		boolean isWifi = isWifi(context);
		try {
			int oldTraffic = netflowStore.getTcpTraffic(isWifi, false);
			int totalTraffic = oldTraffic + data.length;
			netflowStore.saveTcpTraffic(isWifi, false, totalTraffic);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * May reset all counters first, if the day window has run out.
	 */
	public boolean isHttpAllowed() {
		return trafficChecker.isHttpAllowed(isWifi(context));
	}

	public boolean isTcpAllowed() {
		return trafficChecker.isTcpAllowed(isWifi(context));
	}

	/**
	 * Passes true, so the counters and start time are reset on every call, whatever their age.
	 */
	public void resetIfExpired() {
		trafficChecker.resetIfExpired(true);
	}

	/**
	 * The result has a single "data" key whose value is the inner object as a string, not a nested
	 * object. If building it fails, an object without "data" is returned.
	 */
	public JSONObject buildStatistics() {
		JSONObject json = new JSONObject();
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("mobile_down_http",
					netflowStore.getHttpTraffic(false, false));
			dataJson.put("mobile_up_http",
					netflowStore.getHttpTraffic(false, true));
			dataJson.put("wifi_down_http",
					netflowStore.getHttpTraffic(true, false));
			dataJson.put("wifi_up_http",
					netflowStore.getHttpTraffic(true, true));

			dataJson.put("mobile_down_tcp",
					netflowStore.getTcpTraffic(false, false));
			dataJson.put("mobile_up_tcp",
					netflowStore.getTcpTraffic(false, true));
			dataJson.put("wifi_down_tcp",
					netflowStore.getTcpTraffic(true, false));
			dataJson.put("wifi_up_tcp",
					netflowStore.getTcpTraffic(true, true));

			dataJson.put("start_time", netflowStore.getStartTime());
			dataJson.put("now_time", System.currentTimeMillis());

			json.put("data", dataJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	private boolean isWifi(Context context) {
		if ("wifi".equals(NetworkUtil2.getNetworkType(context))) {
			return true;
		}
		return false;
	}

	private class TrafficChecker {

		private Context context;

		public TrafficChecker(Context context) {
			this.context = context;
		}

		/**
		 * The check is strictly greater-than: with the wifi default of 10000000, down 6000000 plus
		 * up 5000000 = 11000000 refuses, while a total of exactly 10000000 is still allowed.
		 */
		public boolean isTcpAllowed(boolean isWifi) {

			resetIfExpired(false);

			if (isWifi) {
				int wifiDownTraffic = netflowStore
						.getTcpTraffic(true, false);
				int wifiUpTraffic = netflowStore.getTcpTraffic(true,
						true);

				int wifiTotalTraffic = wifiDownTraffic + wifiUpTraffic;
				if (getTcpWifiLimit() < wifiTotalTraffic) {
					return false;
				}
			} else {
				int mobileDownTraffic = netflowStore.getTcpTraffic(
						false, false);
				int mobileUpTraffic = netflowStore.getTcpTraffic(false,
						true);

				long mobileTotalTraffic = mobileDownTraffic + mobileUpTraffic;
				if (getTcpMobileLimit() < mobileTotalTraffic) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Works like isTcpAllowed but with the HTTP counters and limits.
		 */
		public boolean isHttpAllowed(boolean isWifi) {

			resetIfExpired(false);

			if (isWifi) {
				int wifiDownTraffic = netflowStore.getHttpTraffic(true,
						false);
				int wifiUpTraffic = netflowStore.getHttpTraffic(true,
						true);

				int wifiTotalTraffic = wifiDownTraffic + wifiUpTraffic;
				if (getHttpWifiLimit() < wifiTotalTraffic) {
					return false;
				}
			} else {
				int mobileDownTraffic = netflowStore.getHttpTraffic(
						false, false);
				int mobileUpTraffic = netflowStore.getHttpTraffic(false,
						true);

				long mobileTotalTraffic = mobileDownTraffic + mobileUpTraffic;
				if (getHttpMobileLimit() < mobileTotalTraffic) {
					return false;
				}
			}
			return true;
		}

		/**
		 * A start time of 0 (never saved) always counts as expired, so the first check resets the
		 * counters and stamps the current time. A start time later than now, as after the clock is
		 * set back, also resets.
		 */
		public void resetIfExpired(boolean force) {
			if (force) {
				resetCounters();
			} else if ((netflowStore.getStartTime() + oneDayMillis()) < System
					.currentTimeMillis()
					|| netflowStore.getStartTime() > System
							.currentTimeMillis()) {
				// 统计超过一天或开始时间晚于当前时间时，重置流量统计
				resetCounters();
			}
		}

		/**
		 * All eight counters are zeroed before the new start time is saved, so a fresh window
		 * never carries old totals.
		 */
		private void resetCounters() {

			netflowStore.saveHttpTraffic(true, false, 0);
			netflowStore.saveHttpTraffic(true, true, 0);
			netflowStore.saveHttpTraffic(false, false, 0);
			netflowStore.saveHttpTraffic(false, true, 0);

			netflowStore.saveTcpTraffic(true, false, 0);
			netflowStore.saveTcpTraffic(true, true, 0);
			netflowStore.saveTcpTraffic(false, false, 0);
			netflowStore.saveTcpTraffic(false, true, 0);

			netflowStore.saveStartTime(System.currentTimeMillis());

		}

		/**
		 * Limits are read fresh on each check, so a change made through the LimitPrefs setters
		 * applies at the next check.
		 */
		private int getHttpMobileLimit() {
			return LimitPrefs.getInstance(context).getHttpMobileLimit();
		}

		private int getHttpWifiLimit() {
			return LimitPrefs.getInstance(context).getHttpWifiLimit();
		}

		private int getTcpMobileLimit() {
			return LimitPrefs.getInstance(context).getTcpMobileLimit();
		}

		private int getTcpWifiLimit() {
			return LimitPrefs.getInstance(context).getTcpWifiLimit();
		}

		/**
		 * Returned as long so that adding it to the start time in resetIfExpired is done in long
		 * arithmetic.
		 */
		private long oneDayMillis() {
			return ONE_DAY_MS;
		}

	}
}
