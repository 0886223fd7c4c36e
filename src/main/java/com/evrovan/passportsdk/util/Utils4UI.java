/*
 * Screen, telephony, network, formatting and hashing helpers, all static except formatString, and
 * each one independent of the others apart from the screen-size getters used by the scaling
 * methods. Most read device state through a Context (display metrics, telephony service, package
 * manager) or the platform network interfaces and return a ready-to-show string or number. Failure
 * is turned into a fallback value rather than thrown: null, an empty string, 0 or the text "ip get
 * failed", depending on the method. The two channel ids are the only shared state, held in static
 * fields that callers set and read.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

public class Utils4UI {
	/**
	 * Process-wide values kept only in these static fields; each is null until its setter is
	 * called.
	 */
	private static String channelId1 ;
	private static String channelId2 ;
	public static void setChannelId1(String channelId1) {
		Utils4UI.channelId1 = channelId1;
	}
	public static void setChannelId2(String channelId2) {
		Utils4UI.channelId2 = channelId2;
	}
	public static String getChannelId1() {
		return channelId1;
	}
	public static String getChannelId2() {
		return channelId2;
	}
	/**
	 * 获取设备屏幕大小
	 * 
	 * @param context
	 * @return "1280x720"
	 */
	public static String GetDeviceDisplayMetrics(Context context) {
		// Width comes first, so a portrait 720-wide, 1280-tall screen gives "720x1280"; the values
		// are raw pixels of the current orientation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return String.valueOf(dm.widthPixels).concat("x")
				.concat(String.valueOf(dm.heightPixels));
	}

	public static String GetDeviceDisplayMetrics(Context context, char separator) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return String.valueOf(dm.widthPixels).concat(String.valueOf(separator))
				.concat(String.valueOf(dm.heightPixels));
	}

	/**
	 * 获取用户手机运营商信息
	 * 
	 * @param context
	 * @return ChinaMobile、ChinaUnicom、ChinaTelecom、NoOperatorInfo
	 */
	public static String GetOperatorCode(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator returns the SIM's operator code; only the five codes below map to a named
		// operator, and every other value, or null, gives "NoOperatorInfo".
		String opertor = tm.getSimOperator();

		if (opertor != null) {
			if (opertor.equals("46000") || opertor.equals("46002")
					|| opertor.equals("46007")) {
				return "ChinaMobile";
			} else if (opertor.equals("46001")) {
				return "ChinaUnicom";
			} else if (opertor.equals("46003")) {
				return "ChinaTelecom";
			} else {
				return "NoOperatorInfo";
			}
		} else {
			return "NoOperatorInfo";
		}

	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds non-negative results half up, e.g. 3dp at density
		// 1.5 is 4.5, plus 0.5 is 5.0, giving 5 px; negative results are truncated toward zero
		// instead.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px
	 * 
	 * @param context
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		// Uses scaledDensity, which includes the user's font-size setting, so the same sp value
		// can give different pixels on the same screen.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px in reverse, e.g. 5 px at density 1.5 is 3.33, plus 0.5 gives 3.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String md5s(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on it.
			md.update(src.getBytes());
			byte[] data = md.digest();
			StringBuffer buffer = new StringBuffer("");
			for (int i = 0; i < data.length; i++) {
				// Java bytes are signed; adding 256 maps, e.g., -1 to 255, which prints as "ff".
				int v = data[i];
				if (v < 0) {
					v += 256;
				}
				// Values below 16 get a leading zero so each byte is two hex digits, e.g. 10 gives
				// "0a" and the result is always 32 characters.
				if (v < 16) {
					buffer.append("0");
				}

				buffer.append(Integer.toHexString(v));
			}
			return buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * String str = formatString(this, "9张图片", R.string.detail_info);
	 * 
	 * @param context
	 * @param ags
	 * @param stringId
	 * @return
	 */
	public String formatString(Context context, String ags, int stringId) {
		// The single argument is wrapped in an array so it fills the first format placeholder of
		// the string resource.
		String[] agsArry = new String[] { ags };
		return String.format(context.getResources().getString(stringId),
				agsArry);
	}

	public static int getMobileWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = (int) Math.floor(dm.widthPixels);
		return width;
	}

	public static int getMobileHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = (int) Math.floor(dm.heightPixels);
		return height;
	}

	/**
	 * 按屏幕高宽比（整数除法）缩放
	 * 
	 * @param context
	 * @param width
	 * @return
	 */
	public static int getWidthByWidth(Context context, int width) {
		int h = getMobileHeight(context);
		int w = getMobileWidth(context);
		// h / w is integer division done first, so a 1280-tall, 720-wide screen gives 1, and 100
		// returns 100; a landscape screen where h < w gives 0 for any input.
		int realW = h / w * width;
		return realW;
	}

	/**
	 * 按屏幕高宽比（整数除法）缩放
	 * 
	 * @param context
	 * @param height
	 * @return
	 */
	public static int getWidthByHeight(Context context, int height) {
		int h = getMobileHeight(context);
		int w = getMobileWidth(context);
		int realW = h / w * height;
		return realW;
	}

	/**
	 * 将字节数转换成格式化之后的文件大小
	 * 
	 * @param size
	 * @return
	 */
	public static String formatSize(long size) {
		String sizeStr;
		DecimalFormat df;

		// Sizes under 1024 KB are shown in K, larger ones in M with up to two decimals and
		// grouping, e.g. 1536 bytes gives "1.5K" and 3,145,728 bytes gives "3M".
		double temp = size / 1024.0;
		if (temp < 1024) {
			df = new DecimalFormat("###,###.##K");
		} else {
			temp = temp / 1024.0;
			df = new DecimalFormat("###,###.##M");
		}
		sizeStr = df.format(temp);

		return sizeStr;
	}

	/**
	 * 将秒转换成日期格式
	 * 
	 * @param seconds
	 * @return
	 */
	public static String formatTime(long seconds) {
		String dateFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		// Input is epoch seconds, scaled to milliseconds; formatting uses the device's default
		// time zone.
		Date date = new Date(seconds * 1000);
		return sdf.format(date);
	}

	/**
	 * 将日期转成毫秒
	 * 
	 * @param dataString
	 * @return
	 */
	public static long formatTimeToMS(String dataString) {
		// Returns epoch milliseconds for a "yyyy-MM-dd HH:mm:ss" string, or 0 when it cannot be
		// parsed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long seconds = 0;

		try {
			seconds = sdf.parse(dataString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return seconds;
	}

	public static String formatTimeToMmDd(long seconds) {
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date(seconds * 1000);
		return sdf.format(date);
	}

	public static String formatTimeToMmDd(String dataString) {
		// Returns an empty string for empty or unparseable input.
		String res = "";
		if (TextUtils.isEmpty(dataString)) {
			return res;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long seconds = 0;
		try {
			seconds = sdf.parse(dataString).getTime();
		} catch (ParseException e) {
			return res;
		}
		Calendar startTime = Calendar.getInstance();
		startTime.setTimeInMillis(seconds);
		int nYear = startTime.get(Calendar.YEAR);
		int nMonth = startTime.get(Calendar.MONTH);
		int nDay = startTime.get(Calendar.DAY_OF_MONTH);
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(System.currentTimeMillis());
		// Dates in the current year drop the year; Calendar.MONTH is zero-based, hence the + 1.
		if (startTime.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
			// The addition runs left to right, so nMonth + 1 is summed as a number before the
			// string is joined.
			res = nMonth + 1 + "月" + nDay + "日";
		} else {
			res = nYear + "年" + (nMonth + 1) + "月" + nDay + "日";
		}
		return res;
	}

	public static String getOneIPV4() {
		ArrayList<String> ipList = new ArrayList<String>();
		// Fallback text returned when no address is found or the interface list cannot be read.
		String ip = "ip get failed";
		Enumeration<NetworkInterface> e;
		try {
			e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface ni = e.nextElement();

				Enumeration<InetAddress> onEInetAddress = ni.getInetAddresses();
				while (onEInetAddress.hasMoreElements()) {
					InetAddress inetAddress = onEInetAddress.nextElement();
					// Keeps only IPv4 non-loopback addresses; the first one in the enumeration
					// order of interfaces and addresses wins.
					if (inetAddress instanceof Inet4Address) {
						boolean isLoopbackAddress = inetAddress
								.isLoopbackAddress();
						if (!isLoopbackAddress) {
							ipList.add(inetAddress.getHostAddress().toString());
						}
					}
				}
			}
		} catch (SocketException e1) {
		}
		int size = ipList.size();
		if (size > 0) {
			ip = ipList.get(0);
		}
		return ip;
	}

	public static String getAllIP() {
		ArrayList<String> ipList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		Enumeration<NetworkInterface> e;
		try {
			e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface ni = e.nextElement();
				Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					// Unlike getOneIPV4, every address is kept, including loopback and IPv6,
					// joined below with ";".
					ipList.add(inetAddress.getHostAddress().toString());
				}
			}
		} catch (SocketException e1) {
		}
		int size = ipList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				sb.append(ipList.get(i));
				if (i != (size - 1)) {
					sb.append(";");
				}
			}
		} else {
			sb.append("ip get failed");
		}

		return sb.toString();
	}

	/**
	 * Hashes the installed package file of pkgName; returns null for an empty name, an unknown
	 * package, a missing file or any read or digest error.
	 */
	public static String getFileMD5(Context context, String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return null;
		}

		String filepath;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			filepath = info.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		File file = new File(filepath);
		if (!file.exists()) {
			return null;
		}

		MessageDigest digest;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 1024-byte chunks and feeds only the len bytes actually read into the
			// digest.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}

			in.close();
			// Padded to 32 hex digits, as BigInteger drops leading zeros.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the stream on every path, including after the close already done on success.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Same hashing as getFileMD5 for a direct path, but returns an empty string rather than null
	 * on every failure; context is not used.
	 */
	public static String getFileMD5FromPath(Context context, String filepath) {

		File file = new File(filepath);
		if (!file.exists()) {
			return "";
		}

		MessageDigest digest;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}

	public static String formatNum(int number) {
		String ret = "";
		try {
			// Below 10,000 the number is shown as is; above that it is cut to whole 万 (units of
			// 10,000) or 亿 (units of 100,000,000) by dropping digits, not rounding, e.g. 12345
			// gives "1万", 1234567 gives "123万", 123456789 gives "1亿".
			if (number < 10000) {
				ret = String.valueOf(number);

			} else if (number < 100000) {
				String str = String.valueOf(number);
				ret = str.substring(0, 1).concat("万");

			} else if (number < 1000000) {
				String str = String.valueOf(number);
				ret = str.substring(0, 2).concat("万");

			} else if (number < 10000000) {
				String str = String.valueOf(number);
				ret = str.substring(0, 3).concat("万");

			} else if (number < 100000000) {
				String str = String.valueOf(number);
				ret = str.substring(0, str.length() - 4).concat("万");
			} else {
				String str = String.valueOf(number);
				ret = str.substring(0, str.length() - 8).concat("亿");
			}
			// Both branches append the same suffix, e.g. 9876 gives "9876人安装".
			if (number < 10000) {
				ret = ret.concat("人安装");
			} else {
				ret = ret.concat("人安装");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
