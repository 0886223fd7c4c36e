/*
 * Keeps an encrypted, comma-separated list of package names in a file on external storage and uses
 * it to find other installed apps that can hand over user info. addPackageToCache and
 * removePackageFromCache each decrypt the single stored line, add or strip the calling app's
 * package, then re-encrypt it and overwrite the file. fetchUserInfo stores the callback in a field
 * and picks a candidate list: first the user's sso app list, then the cached file, then a
 * PackageManager query for the service action. It filters each candidate with isPassportPackage
 * and passes the survivors to a PassportServiceConnector, which reports through that callback.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.evrovan.passportsdk.codec.EncryptTool;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.service.PassportService;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 将包名缓存到 sdcard 上的文件，并通过其他 App 的 passport service 获取 userinfo
 */
public class PassportPackageCache {
	
	private static final String TAG = "j";
	
	private ResultCallback callback;

	/**
     * 将 package name 写到缓存文件
     */
    public void addPackageToCache(Context context) {
    	// Both guards must pass before the shared file is touched; otherwise the call only logs
    	// and returns.
    	if (!CommonUtil.checkPassportServiceConfig(context) || !CommonUtil.checkWritePermission(context)) {
    		Logger.d(TAG, "[writePackageToCache] [fail,because not config service or no write permission]");
			return;
		}
        String packName = context.getPackageName();
        // getCacheFile returns null when external storage is not mounted, and then nothing is
        // written.
        File cacheFile = getCacheFile();
        if (cacheFile != null) {
            if (!cacheFile.exists()) {
                try {
					// A new file gets just this app's package, encrypted, with no separators.
					cacheFile.createNewFile();
					String encryptText = EncryptTool.encrypt(packName);
					writeFile(cacheFile, encryptText);
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else {
                String content = readFile(cacheFile);
                content = EncryptTool.decrypt(content);
                // Wrapping both sides in commas matches whole entries only: with content
                // "a.b,a.bc" and packName "a.b", ",a.b,a.bc," contains ",a.b," so nothing is
                // written, while packName "a.c" finds no match and is added.
                if (TextUtils.isEmpty(content) || !("," + content + ",").contains("," + packName + ",")) {
                    // The new package is prepended, so adding "a.c" to "a.b" yields "a.c,a.b"
                    // before encryption.
                    StringBuilder builder = new StringBuilder(packName);
                    if (!TextUtils.isEmpty(content)) {
                        builder.append(",");
                        builder.append(content);
                    }
					writeFile(cacheFile, EncryptTool.encrypt(builder.toString()));
                }
            }
        }
    }
    
    /**
     * Returns only the first line of the file, or null when the file is null, missing or
     * unreadable, so the cache format relies on the encrypted text holding no line break.
     */
    private String readFile(File file) {
        BufferedReader reader = null;
        FileInputStream is = null;
        InputStreamReader sr = null;
        String line = null;
        if (file == null || !file.exists()) {
            return line;
        } else {

            try {
                is = new FileInputStream(file);
                sr = new InputStreamReader(is);
                reader = new BufferedReader(sr);
                line = reader.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (sr != null) {
                        sr.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
    
    /**
     * Overwrites the file with the platform-default byte encoding of the text; null becomes an
     * empty file, and IO errors are printed, not thrown.
     */
    private void writeFile(File file, String content) {
        if (content == null) {
            content = "";
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private File getCacheFile() {
        File file = null;
        String sdCardStatus = Environment.getExternalStorageState();
        // has sdCard
        if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
            // The directory sits at the root of external storage, so every app using this code
            // reads and writes the same file; mkdirs does no harm when the directory already
            // exists.
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.evrovan.passport";
            new File(dirPath).mkdirs();
            file = new File(dirPath, "packagecache.txt");
        }
        return file;
    }
    
    /**
     * Receives the user info string, or null when no candidate package supplied one.
     */
    public interface ResultCallback {
        public void onResult(String userinfo);
    }
    
	/**
	 * 读取缓存的 package
	 */
	private String readCachedPackages() {
		File cacheFile = getCacheFile();
		if (cacheFile != null) {
			String content = readFile(cacheFile);
			// The decrypted text is the comma-separated package list; null is returned when
			// storage is not mounted.
			content = EncryptTool.decrypt(content);
			return content;
		}
		return null;
	}

	/**
	 * A package counts only if its code can be loaded into this process and holds a class with
	 * PassportService's name; any failure, such as an unknown package name, yields false.
	 */
	private boolean isPassportPackage(Context context, String packageName) {
		try {
			// CONTEXT_INCLUDE_CODE is what lets the remote context's class loader load the other
			// app's classes.
			Context remoteContext = context.createPackageContext(
					packageName, Context.CONTEXT_IGNORE_SECURITY
							| Context.CONTEXT_INCLUDE_CODE);
			ClassLoader classLoader = remoteContext.getClassLoader();
			classLoader.loadClass(PassportService.class.getName());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 用 queryIntentServices 查找导出了 passport service 的 package, 再逐个绑定获取 userinfo
	 */
	private void queryServicePackages(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("com.evrovan.passport.service.aidl");
		// Finds every service in any installed app that answers the shared action string; flag 0
		// adds no extra filtering.
		List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
		if (list != null && !list.isEmpty()) {
			List<String> packageNames = new ArrayList<String>();
			for (ResolveInfo resolveInfo : list) {
				// Unexported services cannot be bound from another app, so they are skipped before
				// the class-loading check.
				if (resolveInfo.serviceInfo.exported) {
					String pName = resolveInfo.serviceInfo.packageName;
					if (isPassportPackage(context, pName)) {
						packageNames.add(pName);
					}
				}
			}
			// An empty filtered list still goes to the connector, whose fetch reports null at
			// once.
			new PassportServiceConnector(context, packageNames)
					.fetch(new ResultCallback() {
						@Override
						public void onResult(String userinfo) {
							callback.onResult(userinfo);
						}
					});
		} else {
			// Only this branch checks the stored callback for null before using it.
			if (callback != null) {
				callback.onResult(null);
			}
		}
	}
    
    /**
	 * 用 UserEntity 中的 sso app 列表
	 */
	private void fetchFromList(Context context, ArrayList<String> appList) {
		List<String> packageNames = new ArrayList<String>();
		for (int i = 0; i < appList.size(); i++) {
			if (isPassportPackage(context, appList.get(i))) {
				packageNames.add(appList.get(i));
			}
		}
		new PassportServiceConnector(context, packageNames)
				.fetch(new ResultCallback() {
					@Override
					public void onResult(String userinfo) {
						callback.onResult(userinfo);
					}
				});
	}

	/**
	 * 用缓存的 csv 文件
	 */
	private void fetchFromCsv(Context context, String packages) {
		// Splits the decrypted cache, so "a.c,a.b" gives two candidates, tried in that order.
		String[] packageNames = packages.split(",");
		List<String> packageList = new ArrayList<String>();
		for (int i = 0; i < packageNames.length; i++) {
			if (isPassportPackage(context, packageNames[i])) {
				packageList.add(packageNames[i]);
			}
		}
		new PassportServiceConnector(context, packageList)
				.fetch(new ResultCallback() {
					@Override
					public void onResult(String userinfo) {
						callback.onResult(userinfo);
					}
				});
	}

    /**
     * 用 service 获取 userinfo：优先用 UserEntity 中的 sso app 列表,
     * 否则用 sdcard 上缓存的包名, 都没有时再去 queryIntentService 遍历所有的 service
     */
	public void fetchUserInfo(Context context, UserEntity user,
			ResultCallback callback) {
		// The callback is kept in a field because the helpers' anonymous callbacks forward to it;
		// a second call on the same instance replaces it.
		this.callback = callback;
		ArrayList<String> appList = null;
		String packages = null;
		// A non-empty sso list wins even when the cache file also has entries; the service query
		// runs only when both are empty.
		if (user != null && user.getSsoAppList() != null
				&& !user.getSsoAppList().isEmpty()) {// 用 UserEntity 的列表
			appList = user.getSsoAppList();
			fetchFromList(context, appList);
		} else {
			packages = readCachedPackages();
			if (!TextUtils.isEmpty(packages)) {
				fetchFromCsv(context, packages);
			} else {
				queryServicePackages(context);
			}
		}
	}
	
	/**
     * 清除 app 缓存，就是把文件中的 package name 清掉.
     */
	public void removePackageFromCache(Context context) {
		if (!CommonUtil.checkPassportServiceConfig(context) || !CommonUtil.checkWritePermission(context)) {
			Logger.d(TAG, "[removePackageFromCache] [fail,because not config passport service or no write permission]");
			return;
		}
    	String packName = context.getPackageName();
    	File cacheFile = getCacheFile();
    	if (cacheFile != null && cacheFile.exists()) {
    		String content = readFile(cacheFile);
    		content = EncryptTool.decrypt(content);
    		if (TextUtils.isEmpty(content)) {
    			return;
    		}
    		// Removes a whole entry by matching it with surrounding commas: content "a.c,a.b" with
    		// packName "a.c" becomes ",a.b," after the replace.
    		content = ("," + content + ",").replace("," + packName + ",", ",");
    		// Stripping the outer commas turns ",a.b," into "a.b"; when the only entry is removed
    		// the result is ",", which becomes "", so an encrypted empty string is written.
    		content = content.length() > 1 ? content.substring(1, content.length() - 1) : "";
    		writeFile(cacheFile, EncryptTool.encrypt(content));
    	}
    }
}
