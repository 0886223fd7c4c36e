/*
 * Static facade for an analytics and reporting client. Logging calls, events, lifecycle hooks,
 * exceptions and HTTP helpers each queue a TaskRunner task that lazily initializes the shared
 * state. The task then marks the session active through the RealTimeReporter and asks the
 * SessionFlusher to flush. initialize reads the app id and channel from the manifest, and the user
 * id and sgId from preferences or, by reflection, from a passport library; it then creates the
 * reporter, flusher and HTTP client singletons. On API 14 and later it registers activity
 * callbacks, so resume and pause are tracked automatically and the public onResume/onPause do
 * nothing. Each call's timestamp is taken on the caller's thread, before its task runs.
 */
package com.evrovan.plus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.plus.report.DeviceIdProvider;
import com.evrovan.plus.report.HttpClient;
import com.evrovan.plus.report.RealTimeReporter;
import com.evrovan.plus.report.SessionFlusher;
import com.evrovan.plus.dns.DnsHelper;
import com.evrovan.plus.model.InvalidFormatException;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.ManifestUtils;
import com.evrovan.plus.util.PrefUtil;
import com.evrovan.plus.util.TaskRunner;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

public class SogouPlus {
	/**
	 * These identity values are filled by initialize or by the setters. loadAppId and loadChannel
	 * keep any value already set, so setAppId or setChannel called before initialization overrides
	 * the manifest.
	 */
	private static String appId;
	private static String userId;
	private static String channel;
	private static String sgId;

	private static boolean exceptionCollectionEnabled = true;

	/**
	 * Stays null until getSessionTimeout or setSessionTimeout fills it, in milliseconds.
	 */
	private static Long sessionTimeout;

	private static RealTimeReporter sessionTracker;
	private static SessionFlusher reportFlusher;
	private static HttpClient httpClient;
	/**
	 * Read and written only under the class lock, through initialize and hasInitialized.
	 */
	private static boolean initialized;

	/**
	 * Set once lifecycle callbacks are registered; from then on, the manual onResume and onPause
	 * skip their work so pauses and resumes are not counted twice.
	 */
	private static boolean activityHooksRegistered;
	
	public static final String versionName = "0.2.4.10";

	private static final String TAG = SogouPlus.class.getCanonicalName();

	/**
	 * NOT_SET means the manifest has not been consulted yet; getReportStrategy(Context) resolves
	 * it once.
	 */
	private static ReportStrategy reportStrategy = ReportStrategy.NOT_SET;

	/**
	 * The time is captured before queuing, so the log entry records when the call was made, not
	 * when the task runs.
	 */
	private static void report(final Context context, final int level, final String tag, final String msg) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					sessionTracker.onActive(context, now);
					sessionTracker.reportLog(context, level, tag, msg, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
	}

	/**
	 * Synchronized on the class, so concurrent tasks initialize only once. Returns true if already
	 * initialized and false for a null context. Throws InvalidFormatException when the app id or
	 * channel is missing; initialized then stays false, so a later call tries again.
	 */
	synchronized private static boolean initialize(Context ctx) {
		if (initialized)
			return true;

		if (ctx == null)
			return false;

		// The Application cast below relies on this being the application context. If the cast
		// fails, the catch only skips hook registration, and activityHooksRegistered stays false.
		Context context = ctx.getApplicationContext();

		loadAppId(context);
		if (TextUtils.isEmpty(appId)) {
			Logger2.error(TAG, "AppId not set, " +
					"check SOGOUPLUS_APPID in AndroidManifest.xml");
			throw new InvalidFormatException("invalid appId");
		}

		loadChannel(context);
		if (TextUtils.isEmpty(channel)) {
			Logger2.error(TAG, "Channel not set, " +
					"check SOGOUPLUS_CHANNEL in AndroidManifest.xml");
			throw new InvalidFormatException("invalid channel");
		}

		loadUserId(context);
		loadSgId(context);

        sessionTracker = RealTimeReporter.getInstance(context);
		reportFlusher = SessionFlusher.getInstance(context);
        httpClient = HttpClient.getInstance(context);

		Logger2.debug(TAG, JsonUtil.toJson(DeviceHelper.getInfo(context)));
		
		if (Build.VERSION.SDK_INT >= 14) {
			 try {
				 Application app = (Application) context;
				 app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
						
						@Override
						public void onActivityStopped(Activity activity) {
						}
						
						@Override
						public void onActivityStarted(Activity activity) {
						}
						
						@Override
						public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
						}
						
						@Override
						public void onActivityResumed(Activity activity) {
							SogouPlus.doOnResume(activity);
						}
						
						@Override
						public void onActivityPaused(Activity activity) {
							SogouPlus.doOnPause(activity);
						}
						
						@Override
						public void onActivityDestroyed(Activity activity) {
						}
						
						@Override
						public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
						}
					});
				 activityHooksRegistered = true;
			 } catch (Exception e) {
				 e.printStackTrace();
			}
		}

		initialized = true;
		return true;
	}

	/**
	 * The manifest value is read as an int, so 0 leaves appId unset, which makes initialize throw.
	 */
	private static String loadAppId(Context context) {
		if (TextUtils.isEmpty(appId)) {
			int appIdInt = ManifestUtils.getIntMetaData(context, "SOGOUPLUS_APPID");
			if (appIdInt != 0)
				appId = String.valueOf(appIdInt);
		}
		return appId;
	}

	/**
	 * Goes through setChannel, so a manifest channel that fails its pattern throws
	 * InvalidFormatException here.
	 */
	private static String loadChannel(Context context) {
		if (TextUtils.isEmpty(channel)) {
			setChannel(ManifestUtils.getStringMetaData(context, "SOGOUPLUS_CHANNEL"));
		}
		return channel;
	}

	public static void d(Context context, String tag, String msg) {
		Logger2.debug(tag, msg);
		report(context, Log.DEBUG, tag, msg);
	}

	public static void doOnPause(final Context context) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					sessionTracker.onActive(context, now);
					sessionTracker.onPause(context, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
	}

	public static void doOnResume(final Context context) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					sessionTracker.onActive(context, now);
					sessionTracker.onResume(context, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
	}

	/**
	 * Checks the stored preference first. Otherwise it calls LoginManagerFactory.getUserId by
	 * reflection and persists any non-null result through setUserId. If the class is absent or the
	 * call fails, the stack trace is printed and userId stays empty.
	 */
	private static String loadUserId(Context context) {
		if (TextUtils.isEmpty(userId)) {
			userId = PrefUtil.getPreferences(context).getString("userId", null);
			if (TextUtils.isEmpty(userId)) {
				try {
					Class<?> clz = Class.forName("com.evrovan.passportsdk.LoginManagerFactory");
					Method getUserId = clz.getMethod("getUserId", Context.class);
					String id = (String) getUserId.invoke(null, context);
					if (id != null) {
						setUserId(context, id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return userId;
	}

	public static void e(Context context, String tag, String msg) {
		Logger2.error(tag, msg);
		report(context, Log.ERROR, tag, msg);
	}

	public static void enableCollectException(boolean enable) {
		exceptionCollectionEnabled = enable;
	}

	/**
	 * The DnsHelper setup runs through TaskRunner.post instead of on the caller's thread.
	 */
	public static void enableHttpDNS(final Context context, final boolean enable) {
		TaskRunner.post(new Runnable() {
			@Override
			public void run() {
				DnsHelper.init(context);
				DnsHelper.setEnabled(enable);
			}
		});
	}

	private static void loadSgId(Context context) {
		if (TextUtils.isEmpty(sgId)) {
			sgId = PrefUtil.getPreferences(context).getString("sgId", null);
			if (TextUtils.isEmpty(sgId)) {
				try {
					Class<?> clz = Class.forName("com.evrovan.passportsdk.util.PreferenceUtil");
					Method getSgid = clz.getMethod("getSgid", Context.class);
					String id = (String) getSgid.invoke(null, context);
					if (id != null) {
						setSgId(context, id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String[] getAddrByName(String domain) {
		return DnsHelper.getAddrByName(domain);
	}

	public static String getAppId() {
		return appId;
	}

	public static String getChannel() {
		return channel;
	}
	
	/**
	 * Queues the usual activity task and also initializes synchronously. It returns null for a
	 * null context, and an initialization exception from a missing app id or channel reaches the
	 * caller. httpGet, httpPost and requestUdId follow the same pattern.
	 */
	public static String getDeviceBrand(final Context context) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					sessionTracker.onActive(context, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
		return initialize(context) ? DeviceHelper.getInfo(context).getBrand() : null;
	}

	public static ReportStrategy getReportStrategy() {
		return reportStrategy;
	}

	/**
	 * A missing or unrecognized manifest name falls back to APP_START. Because parse is
	 * case-sensitive, "REALTIME" gives REALTIME but "realtime" gives APP_START.
	 */
	public static ReportStrategy getReportStrategy(Context context) {
		if (SogouPlus.reportStrategy == ReportStrategy.NOT_SET) {
			String reportStrategyStr = ManifestUtils.getStringMetaData(context, "SOGOUPLUS_REPORT_STRATEGY");
			if (!TextUtils.isEmpty(reportStrategyStr)) {
				SogouPlus.reportStrategy = ReportStrategy.parse(reportStrategyStr);
			}
			if (SogouPlus.reportStrategy == ReportStrategy.NOT_SET) {
				SogouPlus.reportStrategy = ReportStrategy.APP_START;
			}
		}
		return SogouPlus.reportStrategy;
	}

	public static long getSessionTimeout() {
		if (sessionTimeout == null) {
			// The default is 30 seconds, stored as 30000 ms.
			sessionTimeout = 30 * 1000L;
		}

		return sessionTimeout;
	}

	public static String getSgId() {
		return sgId;
	}

	public static String getUdId() {
		return DeviceIdProvider.getUdId();
	}

	public static String getUserId() {
		return userId;
	}

	synchronized public static boolean hasInitialized() {
		return initialized;
	}

	public static Response httpGet(final Context context, final String url, final Map<String, String> header) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					sessionTracker.onActive(context, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
		return initialize(context) ? httpClient.get(url, header) : null;
	}

	public static Response httpPost(final Context context, final String url, final Map<String, String> header, final byte[] content) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					sessionTracker.onActive(context, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
		return initialize(context) ? httpClient.post(url, header, content) : null;
	}

	public static void i(Context context, String tag, String msg) {
		Logger2.info(tag, msg);
		report(context, Log.INFO, tag, msg);
	}

	public static void onCreate(final Context context) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					sessionTracker.onActive(context, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
		// This synchronous call makes configuration errors surface to the caller, not only inside
		// the queued task.
		initialize(context);
	}

	public static void onEvent(final Context context, final String eventId) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					// Accepts 1 to 128 word characters, parentheses, underscores or hyphens, so
					// "buy_item(1)" passes and "buy item" fails. The check runs inside the task,
					// after initialization.
					if (!eventId.matches("[\\w\\(\\)_-]{1,128}"))
						throw new InvalidFormatException("invalid eventId");
					sessionTracker.onActive(context, now);
					sessionTracker.countEvent(context, eventId, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
	}

	public static void onEvent(final Context context, final String eventId, final Map<String, String> attribs) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					if (!eventId.matches("[\\w\\(\\)_-]{1,128}"))
						throw new InvalidFormatException("invalid eventId");
					sessionTracker.onActive(context, now);
					sessionTracker.reportEvent(context, eventId, attribs, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
	}

	/**
	 * The thread and all stack traces are captured at call time. initialize(null) returns true
	 * only when initialization already happened, so exceptions raised before that are dropped.
	 */
	public static void onException(final Throwable ex) {
		final long now = System.currentTimeMillis();
		final Thread thr = Thread.currentThread();
		final Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(null)) {
					reportFlusher.reportException(thr, ex, traces, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
	}

	public static void onPause(Context context) {
		if (!activityHooksRegistered)
			doOnPause(context);
	}

	public static void onResume(Context context) {
		if (!activityHooksRegistered)
			doOnResume(context);
	}

	public static boolean onWebView(Context context, String url) {
		if (url == null)
			return false;
		if (!url.toUpperCase().startsWith("SOGOUPLUS://")) {
			return false;
		}

		try {
			String[] segs = url.split("\\?", 2);
			String reqString = segs[0];
			// With no '?', dataString is null, URLDecoder.decode throws a NullPointerException,
			// and the catch below reports it.
			String dataString = segs.length > 1 ? segs[1] : null;
			reqString = reqString.split("/", 4)[2];

			@SuppressWarnings("unchecked")
			Map<String, Object> jsonData = JsonUtil.fromJson(URLDecoder.decode(dataString, "UTF-8"), Map.class);
			switch (reqString.toUpperCase(Locale.ROOT)) {
				case "V":
					v(context, (String) jsonData.get("tag"), (String) jsonData.get("msg"));
					return true;
				case "D":
					d(context, (String) jsonData.get("tag"), (String) jsonData.get("msg"));
					return true;
				case "I":
					i(context, (String) jsonData.get("tag"), (String) jsonData.get("msg"));
					return true;
				case "W":
					w(context, (String) jsonData.get("tag"), (String) jsonData.get("msg"));
					return true;
				case "E":
					e(context, (String) jsonData.get("tag"), (String) jsonData.get("msg"));
					return true;
				case "ONEVENT":
					String eventId = (String) jsonData.get("eventId");
					// When the JSON has an attribs key, the attribute variant of onEvent is used.
					if (!jsonData.containsKey("attribs")) {
						onEvent(context, eventId);
					} else {
						@SuppressWarnings("unchecked")
						Map<String, String> attribs = (Map<String, String>) jsonData.get("attribs");
						onEvent(context, eventId, attribs);
					}
					return true;
			}

			return true; // for unknown req
		} catch (Exception ex) {
			onException(ex);
			return true;
		}
	}

	public static String requestUdId(final Context context) {
		final long now = System.currentTimeMillis();
		TaskRunner.execute(new TaskRunner.Task() {
			@Override
			public void perform() {
				if (initialize(context)) {
					sessionTracker.onActive(context, now);
					reportFlusher.tryFlush(now);
				}
			}
		});
		return initialize(context) ? httpClient.requestUdId() : null;
	}

	/**
	 * Integer.parseInt rejects non-numeric ids before anything is stored: "1234" is kept, while
	 * "abc" throws NumberFormatException and leaves appId unchanged.
	 */
	public static void setAppId(String appId) {
		Integer.parseInt(appId);
		SogouPlus.appId = appId;
	}

	public static void setChannel(String channel) {
		// Requires 1 to 32 word characters, parentheses, underscores or hyphens; null is rejected
		// as well.
		if (channel == null || !channel.matches("[\\w\\(\\)_-]{1,32}"))
			throw new InvalidFormatException("invalid channel");
		SogouPlus.channel = channel;
	}

	/**
	 * @param seconds max value is 600seconds
	 */
	public static void setSessionTimeout(int seconds) {
		// Clamps only from above: 900 becomes 600, stored as 600000 ms. Zero and negative values
		// pass through unchanged.
		seconds = seconds > 600 ? 600 : seconds;
		SogouPlus.sessionTimeout = (long)seconds * 1000L;
	}

	/**
	 * An empty or null id clears both the field and the preference. Otherwise the id is persisted,
	 * so loadSgId finds it on the next start. setUserId works the same way.
	 */
	public static void setSgId(Context context, String id) {
		if (TextUtils.isEmpty(id)) {
			SogouPlus.sgId = null;
			PrefUtil.remove(context, "sgId");
		} else {
			SogouPlus.sgId = id;
			PrefUtil.putString(context, "sgId", id);
		}
	}
	
	public static void setUserId(Context context, String id) {
		if (TextUtils.isEmpty(id)) {
			SogouPlus.userId = null;
			PrefUtil.remove(context, "userId");
		} else {
			SogouPlus.userId = id;
			PrefUtil.putString(context, "userId", id);
		}
	}

	public static String[] translateURL(String url) {
		return DnsHelper.translateURL(url);
	}

	public static void v(Context context, String tag, String msg) {
		Logger2.verbose(tag, msg);
		report(context, Log.VERBOSE, tag, msg);
	}

	public static void w(Context context, String tag, String msg) {
		Logger2.warn(tag, msg);
		report(context, Log.WARN, tag, msg);
	}

	public static boolean willCollectException() {
		return exceptionCollectionEnabled;
	}

	/**
	 * NOT_SET acts as the unresolved marker. parse matches constant names exactly and returns
	 * NOT_SET for anything else.
	 */
	public enum ReportStrategy {
		NOT_SET,
		APP_START,
		REALTIME,
		SET_TIME_INTERVAL;

		public static ReportStrategy parse(String name) {
			for (ReportStrategy value : ReportStrategy.values()) {
				if (value.name().equals(name))
					return value;
			}
			return NOT_SET;
		}
	}
}
