/*
 * Saves lists of server addresses in the "push_hosts" preference file as numbered keys. There is a
 * plain list under host_N, two sorted lists (one for wifi, one for mobile) and a next-time string.
 * Each list is written from index 0 upward and ends with an empty value at the next index. Readers
 * stop at the first empty key or after 100 entries. Entries are written with toString and read
 * back with ServerAddress.fromString, so whatever text toString writes is what fromString gets.
 */
package com.evrovan.udp.push.storage2;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.udp.push.packet.ServerAddress;
import com.evrovan.udp.push.packet.ServerSpeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 【host存储模块】 SharedPreferences
 * 
 * 此类会存储Push Server的地址配置。
 */
public class HostPrefs {

	private static final String PREFS_NAME = "push_hosts";

	private static final String KEY_NEXT_TIME = "next_time";

	private static final String KEY_HOST_PREFIX = "host_";

	private static final String KEY_WIFI_SORTED_PREFIX = "wifi_host_sorted_";
	private static final String KEY_MOBILE_SORTED_PREFIX = "mobile_host_sorted_";

	private static HostPrefs instance;

	private Context context;

	private HostPrefs(Context context) {
		this.context = context;
	}

	public static synchronized HostPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new HostPrefs(context);
		}

		return instance;
	}

	private void putHost(String key, String value) {
		PrefsUtil.putString(context, PREFS_NAME, key, value);
	}

	/**
	 * A missing key comes back as "", which is the stop signal for the list scans.
	 */
	private String getHost(String key) {
		String host = PrefsUtil.getString(context, PREFS_NAME, key, "");
		return host;
	}

	public void setNextTime(String next_time) {
		PrefsUtil.putString(context, PREFS_NAME, KEY_NEXT_TIME, next_time);
	}

	/**
	 * Returns "0" when the value was never set or is stored empty.
	 */
	public String getNextTime() {
		String next_time = PrefsUtil.getString(context, PREFS_NAME,
				KEY_NEXT_TIME, "0");
		return next_time;
	}

	/**
	 * For example, if host_0 and host_1 are set and host_2 is empty, the result has 2 addresses,
	 * and an old host_3 is never read. At most 100 entries are returned.
	 */
	public ServerAddress[] getHosts() {
		List<ServerAddress> list = new ArrayList<ServerAddress>();
		for (int i = 0; i < 100; i++) {
			String addressStr = getHost(KEY_HOST_PREFIX + i);
			if (!TextUtils.isEmpty(addressStr)) {
				ServerAddress address = ServerAddress.fromString(addressStr);
				list.add(address);
			} else {
				break;
			}
		}
		ServerAddress[] addresses = new ServerAddress[list.size()];
		for (int i = 0; i < list.size(); i++) {
			addresses[i] = list.get(i);
		}
		return addresses;
	}

	/**
	 * Writes indices 0 to length-1 and empties the key at index length, so keys at higher indices
	 * are no longer read. A null element throws NullPointerException.
	 */
	public void saveHosts(ServerAddress[] addresses) {
		if (addresses == null) {
			return;
		}
		for (int i = 0; i < addresses.length; i++) {
			String key = KEY_HOST_PREFIX + i;
			String value = addresses[i].toString();
			putHost(key, value);
		}
		putHost(KEY_HOST_PREFIX + addresses.length, "");
	}

	/**
	 * 获取排序好的Server地址。
	 * 
	 * @param wifi
	 *            true 代表wifi网络，false代表移动网络
	 */
	public ServerAddress[] getSortedHosts(boolean wifi) {

		List<ServerAddress> list = new ArrayList<ServerAddress>();

		// Wifi and mobile lists use separate key prefixes, so saving one never overwrites the
		// other.
		String prefix = wifi ? KEY_WIFI_SORTED_PREFIX
				: KEY_MOBILE_SORTED_PREFIX;
		for (int i = 0; i < 100; i++) {
			String addressStr = getHost(prefix + i);
			if (!TextUtils.isEmpty(addressStr)) {
				ServerAddress address = ServerAddress.fromString(addressStr);
				list.add(address);
			} else {
				break;
			}
		}
		ServerAddress[] addresses = new ServerAddress[list.size()];
		for (int i = 0; i < list.size(); i++) {
			addresses[i] = list.get(i);
		}
		return addresses;
	}

	/**
	 * 保存已排序好的Host(IP)地址。
	 * 
	 * @param wifi
	 *            true 代表wifi网络，false代表移动网络
	 * @param sortedSpeeds
	 *            经过排序的Server（IP）地址
	 */
	public void saveSortedHosts(boolean wifi,
			ServerSpeed[] sortedSpeeds) {

		// A null array leaves the stored list unchanged.
		if (sortedSpeeds == null) {
			return;
		}

		// 把已排序的再次排序。确保数组是有序的。
		Arrays.sort(sortedSpeeds);

		// The sort above reorders the caller's array in place, using ServerSpeed's natural
		// ordering.
		String prefix = wifi ? KEY_WIFI_SORTED_PREFIX
				: KEY_MOBILE_SORTED_PREFIX;

		for (int i = 0; i < sortedSpeeds.length; i++) {
			String key = prefix + i;
			String value = sortedSpeeds[i].toString();
			putHost(key, value);
		}
		// For example, 3 speeds write indices 0 to 2 and an empty value at index 3, which cuts off
		// any longer list stored earlier. A null element throws NullPointerException.
		putHost(prefix + sortedSpeeds.length, "");
	}

	/**
	 * Clears every key in this file: the plain list, both sorted lists and the next time.
	 */
	public void clear() {
		PrefsUtil.clearPrefs(context, PREFS_NAME);
	}

}
