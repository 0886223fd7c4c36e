/*
 * Static helpers that let several apps carrying this push SDK find each other and agree which one
 * runs the push service. queryReceivers lists every package with a receiver for the push action.
 * getReceiverPackages joins their names and RSA-encrypts them, findPackageByAppId reads each
 * package's appid, and shouldYieldToOtherService compares enabled state and priority against every
 * other package. getPriority gives -1 unless checkAppConfig passes, and otherwise a value built
 * from the SdkVersion meta-data plus a system-app bonus. That priority is cached under "priority"
 * in the push_service_setting preferences, which other packages read through their own contexts.
 */
package com.evrovan.udp.push.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.PushService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 主要提供工具函数接口
 */
public class PushSdkUtil {
	/**
	 * 每个应用的必要权限
	 */
	private static final String[] REQUIRED_PERMISSIONS = {
		Manifest.permission.INTERNET,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.ACCESS_NETWORK_STATE,
		Manifest.permission.RECEIVE_BOOT_COMPLETED,
		Manifest.permission.VIBRATE,
		Manifest.permission.WRITE_SETTINGS,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.ACCESS_WIFI_STATE,
		Manifest.permission.GET_TASKS,
	};
	
	/**
	 * 查询该作用域内能接收com.sogou.pushservice.action.METHOD消息的BroadcastReceiver集合
	 * @param context 在某个具体进程内的上下文句柄
	 * @return 接收者集合，context为空时返回null
	 */
	public static List<ResolveInfo> queryReceivers(Context context) {
		// A null context gives null rather than an empty list, and each caller here treats null as
		// a failed lookup: two return null and shouldYieldToOtherService yields.
		if (context == null) {
			return null;
		}

		Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");

		// Only receivers whose intent filters match this action are returned, and the calling
		// package itself is among them if it declares one; shouldYieldToOtherService skips its own
		// name, while findPackageByAppId does not.
		List<ResolveInfo> infoList = context.getPackageManager().queryBroadcastReceivers(
			intent, 0);
		return infoList;
	}
	
    
    /** 
     * 查询所有能接收推送消息的广播接收者，并返回包名信息。 
     * 包名之间以“,”分隔为string 格式。
     * @param context 上下文句柄
     * @return 返回加密过的包名字符串，没有包名则返回一个空字符串
     */  
    public static String getReceiverPackages(Context context){
    	// Null comes back for a null context or a null query result, while a query that finds no
    	// receivers yields the empty string.
    	if (context == null) {
			return null;
		}
    	
    	List<ResolveInfo> mResolveInfos = queryReceivers(context);
    	if (mResolveInfos == null) {
			return null;
		}
    	
        // Each name is appended with a trailing comma, so receivers in a.b and c.d build
        // "a.b,c.d,". A package with two matching receivers is listed twice, since nothing removes
        // duplicates.
        String packageNames="";  
        
        for (ResolveInfo info : mResolveInfos) {
        	if (info == null) {
				continue;
			}
        	
            packageNames += info.activityInfo.packageName + ",";              		
        }
    	
        // Once any name was added the string ends in a comma, so length > 1 holds. The cut string
        // is encrypted with RsaCipher.chunkSeed as the public key, and the result is null if
        // encryption fails.
        if(packageNames != null && packageNames.length() > 1) {
        	//去掉最后一个分隔符",",并RSA加密
    	    return RsaCipher.encryptWithPublicKey(packageNames.substring(0, packageNames.length() - 1).getBytes(), RsaCipher.chunkSeed);
        } 
        
        // Reached when nothing was appended, giving the empty string unencrypted.
        return packageNames;  
       
    }

	/**
	 * 清除进程的Push信息
	 * @param context: 某个进程的上下文句柄
	 */
	public static void clearPushSettings(Context context) {
		// Removes every key in the preferences PushPrefs returns under push_service_setting_bind;
		// commit writes them out before returning.
		SharedPreferences prefs = PushPrefs.getPrefs(context,
			"push_service_setting_bind");
		prefs.edit().clear().commit();
	}
	
	/**
	 * 根据appid找到对应的包名
	 * @param appId
	 * @param context
	 * @return
	 */
	public static String findPackageByAppId(String appId, Context context) {
		// An empty appId or a null context returns null without querying any package.
		if (TextUtils.isEmpty(appId) || context == null) {
			return null;
		}
		
		//查询其他client
		List<ResolveInfo> infoList = queryReceivers(context);
		if (infoList == null) {
			return null;
		}
		
		Iterator<ResolveInfo> fooforIter = infoList.iterator();
		
		//获取到的所有配置appid和包名键值对
		HashMap<String, String> appPackages = PushSDK.getInstance(context).getParams();
		
		// Besides looking for the match, the loop puts every newly seen appid into the map
		// returned by getParams, keeping any entry that map already held for that appid.
		String otherAppId = null;
		String otherPackageName = null;
		
		// The loop does not stop on a match, so if several packages report the requested appid the
		// last one in receiver order is returned.
		String foundPackageName = null;
		
		while (fooforIter.hasNext()) {
			try {
				//遍历获取每个client的appid
				ResolveInfo resolveInfo = fooforIter.next();
				if (resolveInfo == null) {
					continue;
				}
				
				otherPackageName = resolveInfo.activityInfo.packageName;
				Context otherContext = null;
				
				// CONTEXT_IGNORE_SECURITY lets the other package's context be loaded despite
				// security restrictions; it is used only to read that package's preferences and
				// manifest.
				otherContext = context.createPackageContext(otherPackageName,
					Context.CONTEXT_IGNORE_SECURITY);
				if (otherContext == null) {
					continue;
				}
				
				SharedPreferences prefs = PushPrefs.getPrefs(otherContext,
					otherPackageName, "push_service_setting");
				//从存储的配置中获取该包名对应的appid
				otherAppId = prefs.getString("appid", null);
				// Without a stored appid the integer meta-data "appid" is used. A missing entry
				// yields 0, turned into "0", which is not empty, so such a package is still
				// recorded under "0". A package with no meta-data throws here and is skipped by
				// the catch.
				if (TextUtils.isEmpty(otherAppId)) { 
					otherAppId = otherContext.getPackageManager().getApplicationInfo(otherPackageName,
						PackageManager.GET_META_DATA).metaData.getInt(
						"appid", 0) + "";
				}
				
				if (!TextUtils.isEmpty(otherAppId)) {
					if (otherAppId.equals(appId)) {
						foundPackageName = otherPackageName;
					}
					
					if (!appPackages.containsKey(otherAppId)) {
						appPackages.put(otherAppId, otherPackageName);
					}
				}
			} catch (Exception e) {
				// This package can't be read; the others are still looked at.
				e.printStackTrace();
			}
		} // while (fooforIter.hasNext())
		
		return foundPackageName;
	}
	
	/**
	 * 判断当前Push service是否应该让位给另一个Push service
	 *@param context 当前Push service - 可为空
	 *@return Push service是否应该让给其他server
	 */
	public static boolean shouldYieldToOtherService(Context context) {
		// A null context counts as a reason to yield, as does any exception thrown below.
		if (context == null) {
			return true;
		}
		
		try {
			//查看用户是否设置为禁用Push Service
			SharedPreferences pushPrefs = PushPrefs.getPrefs(context,
				"push_service_setting");
			// A stored priority of 0 means not yet computed. It is then filled from getPriority
			// and cached, and a nonzero cached value, including -1, is reused without
			// recomputation. For example, SdkVersion 2.5 on a non-system app with a valid config
			// caches 1 + 25 = 26.
			long localPriority = pushPrefs.getLong("priority", 0);
			int localPackageNameHashCode = context.getPackageName().hashCode();
			if (localPriority == 0) {
				localPriority = PushSdkUtil.getPriority(context);
				pushPrefs.edit().putLong("priority", localPriority).commit();
			}
			
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
			// If the manifest meta-data PushServiceEnabledDefault is false, the service stays off
			// until push_service_enabled has been set true; otherwise it is on unless that flag
			// was set false. Without meta-data this check is skipped.
			if (appInfo != null && appInfo.metaData != null) {//首先判断用户的选择与安装时的预设
				if (!appInfo.metaData.getBoolean("PushServiceEnabledDefault", true)) {
					//只有用户主动打开才会提供推送服务
					if (!pushPrefs.getBoolean("push_service_enabled", false)) {
						return true;
					}
				}else if (!pushPrefs.getBoolean("push_service_enabled", true)) {
					return true;
				}
			}

			//查询其他client
			List<ResolveInfo> infoList = queryReceivers(context);
			if (infoList == null) {
				return true;
			}

			//如果只有自己就由自己继续服务
			if (infoList != null && infoList.size() <= 1) {
				// With at most one receiver the method returns false without checking which
				// package that receiver belongs to.
				return false;
			}

			Iterator<ResolveInfo> fooforIter = infoList.iterator();
			while (fooforIter.hasNext()) {
				//遍历其他的client
				ResolveInfo info = fooforIter.next();
				
				String otherPackageName = info.activityInfo.packageName;
				//判断进程是不是自己
				if (context.getPackageName().equals(otherPackageName)) {
					continue;
				}

				Context otherContext = null;
				otherContext = context.createPackageContext(otherPackageName,
					Context.CONTEXT_IGNORE_SECURITY);
				if (otherContext == null) {
					continue;
				}

				//获取其他进程存储的配置信息
				SharedPreferences prefs = PushPrefs.getPrefs(otherContext,
					"push_service_setting");
				//判断该其他进程是否开启过推送服务
				appInfo = otherContext.getPackageManager().getApplicationInfo(
					otherContext.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo == null) {
					continue;
				}
				// Other packages switched off by the same rule as above are ignored; one without
				// meta-data counts as enabled.
				if (appInfo.metaData != null) {
					if (!appInfo.metaData.getBoolean("PushServiceEnabledDefault", true)) {
						if (!prefs.getBoolean("push_service_enabled", false)) {
							continue;
						}
					}else if (!prefs.getBoolean("push_service_enabled", true)) {
						continue;
					}
				}

				//取出该推送服务的优先级
				long priority = prefs.getLong("priority", 0);
				// The other package's priority is computed on the fly when its cache is 0, but it
				// is not written back to its preferences.
				if (priority == 0) {
					priority = PushSdkUtil.getPriority(otherContext);
				}

				// The contest has three steps. First, higher priority wins. On equal priority, the
				// larger String.hashCode of the package name wins. On equal hashes, the names'
				// dot-separated segments are compared from the last one backwards.
				if (priority > localPriority) {
					PushLog.log(context, PushLog.format(1, 
							"localPriority=" +localPriority+";otherPackageName="+otherPackageName+",otherPriority="+priority));
					return true;
				} else if (priority == localPriority) {
					// For example, both at priority 26: if the other name's hash is larger, this
					// package yields; if smaller, the next receiver is examined.
					int otherPackageNameHashCode = otherPackageName.hashCode();
					if (otherPackageNameHashCode > localPackageNameHashCode) {
						PushLog.log(context, PushLog.format(1, 
								"localPriority=" +localPriority+";otherPackageName="+otherPackageName+",otherPriority="+priority));
						return true;
					} else if (otherPackageNameHashCode == localPackageNameHashCode) {
						int compareResult;
						String[] strings = otherPackageName.split("\\.");
						String localStrings[] = context.getPackageName().split("\\.");
						int otherPackageNameLens = strings.length;
						int localPackageNameLens = localStrings.length;
						// Only as many trailing segments as the shorter name has are compared. The
						// first pair with different hashes decides: a larger segment in the other
						// name makes this package yield, and a larger one here ends the loop for
						// this receiver.
						int minTotal = otherPackageNameLens >= localPackageNameLens ? localPackageNameLens : otherPackageNameLens;
						for (int i = 0; i < minTotal; i++) {
							compareResult = compareByHash(strings[otherPackageNameLens - i - 1],
								localStrings[localPackageNameLens - i - 1]);
							if (compareResult == 1) {
								return true;
							}else if (compareResult != 0) {
								break;
							}
						}
					}
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		// Reached when no enabled other package outranks this one, so this package keeps the
		// service.
		return false;
	}

	/**
	 * 获取Push service的优先级
	 * @param context
	 * @return 推送服务的优先级
	 */
	public static long getPriority(Context context) {
		// Returns 0 for a null context, -1 when checkAppConfig fails, and otherwise the calculated
		// value.
		if (context == null) {
			return 0;
		}

		return PushSdkUtil.checkAppConfig(context) ? 
					PushSdkUtil.calculatePriority(context) : -1;
	}
	
	/**
	 * 根据SDK版本和是否为系统应用计算优先级
	 * @param context
	 * @return
	 */
	private static long calculatePriority(Context context) {
		if (context == null) {
			return 1;
		}

		// Starts from 1, so a package without meta-data still outranks a misconfigured one at -1.
		// getFloat gives 0 for a missing SdkVersion; the version is scaled by ten and truncated,
		// e.g. 2.5 on a system app gives 1 + 25 + 1 = 27.
		long calculateValue = 1;
		String packageName = null;
		ApplicationInfo appInfo = null;
		
		try {	
			packageName = context.getPackageName();
			appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			
			if (appInfo.metaData != null) {
				float sdkVersion = appInfo.metaData.getFloat("SdkVersion");
				calculateValue += (long) (sdkVersion * 10);
			}

			//是系统应用,优先级＋1
			calculateValue = (isSystemApp(context, packageName)) ? calculateValue + 1 : calculateValue;
		} catch (Exception e) {
			// A failure keeps the value reached so far, e.g. 1 if the package lookup itself
			// throws.
			PushLog.log(context, PushLog.format(0, 
					"PushSDKUtil.calculatePriority()_is_error!!!"));
			e.printStackTrace();
		}

		return calculateValue;
	}
	
	/**
	 * 判断当前应用是否是系统自带的应用
	 * @param pkgname: 需要判断的包名，请勿传空!!!
	 * @param context
	 * @return true的情况是当前应用是系统应用
	 *         false的情况不是系统应用、发生异常、传入的参数包名为空
	 */
	private static boolean isSystemApp(Context context, String pkgname) {
        // A null context or an empty name returns false before any lookup.
        if (context == null || TextUtils.isEmpty(pkgname)) {
        	return false;
        }
        try {
            ApplicationInfo pInfo = context.getPackageManager().getApplicationInfo(pkgname, 0);
            // FLAG_SYSTEM marks an app installed in the system image; a failed lookup counts as
            // not a system app.
            if((pInfo.flags &ApplicationInfo.FLAG_SYSTEM) !=0) {
                return true;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
    }
	

	/**
	 * 检测Context是否有效
	 * @param context
	 * @return
	 */
	private static boolean isContextValid(Context context) {
		return context != null;
	}
	
	/**
	 * @hide 该接口会严格检测程序的必要条件，用来外部判断推送服务的可用性
	 * @param context
	 * @return 里面有错误时，返回false, 正常则返回true
	 */
	public static boolean checkAppConfig(Context context) {
		// The checks stop at the first failure, in this order: required permissions, a non-null
		// context, then a proper PushService declaration.
		PushLog.log("TAG", "checkAppConfig");
		if (context == null) {
			return false;
		}
		
		if (!PushSdkUtil.checkPermissions(context)) {
			//The application is not permitted enough
			PushLog.log("TAG", "checkAppPermission fail!!!");
			return false;
		}
		
		if (!PushSdkUtil.isContextValid(context)) {
			PushLog.log("TAG", "checkAppAction fail!!!");
			return false;
		}
		
		if (!PushSdkUtil.checkServices(context)) {
			//PushService is not declared properly
			PushLog.log("TAG", "checkAppService fail!!!");
			return false;
		}
	
		return true;
	}
	
	/**
	 * @hide 判断头文件中是否满足sdk要求的最低权限配置
	 * @param context
	 * @return 里面有错误时，返回false, 正常则返回true
	 */
	private static boolean checkPermissions(Context context) {
		if (context == null) {
			return false;
		}

		// Every entry of REQUIRED_PERMISSIONS must appear among the permissions requested in the
		// manifest. requestedPermissions lists what is declared, not what was granted, and it is
		// null when nothing is declared.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_PERMISSIONS);
			
			if (info == null) {
				return false;
			}
			
			String[] appPermissions = info.requestedPermissions;
			if (appPermissions == null) {
				return false;
			}

			//检查是是否有必要的权限
			for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++) {
				PushLog.log("TAG", "permission:" + REQUIRED_PERMISSIONS[i] + " check");
				if (!containsPermission(REQUIRED_PERMISSIONS[i], appPermissions)) {
					PushLog.log("TAG", "permission:" + REQUIRED_PERMISSIONS[i] + " check fail!!!");
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
		
	/**
	 * @hide 判断Manifest中是否声明了可被其他进程调用且已启用的PushService
	 * @param context
	 * @return 里面有错误时，返回false, 正常则返回true
	 */
	private static boolean checkServices(Context context) {
		if (context == null) {
			return false;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_SERVICES);
			
			if (info == null) {
				return false;
			}
			
			//取出该应用的所有service
			ServiceInfo[] applicationServices = info.services;
			if (applicationServices == null) {
				return false;
			}
			
			// Only the first service whose class name equals PushService's fully qualified name
			// decides, and it must be both exported and enabled. No match, or any lookup error,
			// yields false.
			for (int i = 0; i < applicationServices.length; i++) {
				if (PushService.class.getName().equals(applicationServices[i].name)) {
					//找到自身的PushService检测其是否接受其他进程调用并enable为true
					if (applicationServices[i].exported && applicationServices[i].enabled) {
						return true;
					}

					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * @hide 判断Manifest中是否定义的有指定的权限
	 * @param permission
	 * @param permissions
	 * @return 如果有返回true, 否则返回false
	 */
	private static boolean containsPermission(String permission, String[] permissions) {
		if (permissions == null || TextUtils.isEmpty(permission)) {
			return false;
		}
		
		// Matching ignores case, and a null entry in the array simply fails to match.
		for (int i = 0; i < permissions.length; i++) {
			if (permission.equalsIgnoreCase(permissions[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 使用hash算法作字符串比较
	 * @param str1
	 * @param str2
	 * @return 哈希code的大小比较结果，如果str1的字符串哈希code大，返回1，如果str1的字符哈希code串比str2小，返回-1，
	 *         哈希相等返回0;如果输入参数为空，则默认为空的比不空的小
	 */
	private static int compareByHash(String str1, String str2) {
		// Null sorts below any string, and a null first argument is checked first, so two nulls
		// give -1. Equal hashes give 0 even for different strings, e.g. "Aa" and "BB" both hash to
		// 2112.
		if (str1 == null) {
			return -1;
		}else if (str2 == null) {
			return 1;
		}
		
		int str1Code = str1.hashCode();
		int str2Code = str2.hashCode();
		
		if (str1Code > str2Code) {
			return 1;
		}else if (str1Code == str2Code) {
			return 0;
		}
		
		return -1;
	}
}
