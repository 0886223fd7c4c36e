/*
 * Resolves where the app keeps its files. getCachePath lazily fills the static cachePath through
 * initCachePath and resolveCacheDir: it prefers the external app directory when external storage
 * is mounted and externalEnabled is set, falls back to the internal files directory, and adds a
 * trailing separator. getApkDir and getSplashDir build on that path plus PathConstants.DATA_DIR.
 * The remaining getters return platform-provided directories directly, and deleteRecursively
 * removes a file tree.
 */
package com.evrovan.yhgamebox.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evrovan.yhgamebox.GameBoxApp;

import java.io.File;

public class StorageUtils {

    private static final String TAG = "q";
    private static final long CACHE_SIZE_LIMIT = 10 * 1024 * 1024;

    private static String pathBackup;

    public synchronized static File getGameBoxDir() {
        File dataDir = new File(Environment.getExternalStorageDirectory(),
                ".gamebox");
        return dataDir;
    }

    private static String cachePath;

    private static boolean externalEnabled = true;

    /**
     * An empty cached value also triggers resolution, so a failed attempt that stored "" is
     * retried on the next call.
     */
    public static String getCachePath() {
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = initCachePath();
        }

        return cachePath;
    }

    /**
     * Always recomputes, overwriting any cached path.
     */
    public static String initCachePath() {
        resolveCacheDir(GameBoxApp.getInstance(), externalEnabled, true);
        return cachePath;
    }

    /**
     * 生成缓存目录：外部存储已挂载时优先使用外部目录，否则使用内置目录
     */
    private static void resolveCacheDir(Context context, boolean externalEnabled, boolean appendSep) {
        // If neither directory can be obtained, cachePath becomes "". withTrailingSeparator leaves
        // "" unchanged, so later paths such as the apk dir become relative.
        File cacheDir = null;
        if (externalEnabled && StorageUtils.isExternalStorageMounted()) {
            cacheDir = StorageUtils.getExternalDir(context);
        }
        if (cacheDir == null) {
            cacheDir = StorageUtils.getInternalDir(context);
        }
        cachePath = cacheDir != null ? cacheDir.getAbsolutePath() : "";
        if (appendSep) {
            cachePath = withTrailingSeparator(cachePath);
        }
    }

    /**
     * Returns the app's internal files directory, creating it if needed; returns null when mkdirs
     * fails.
     */
    public static File getInternalDir(Context context) {
        File cacheDir = context.getFilesDir();
        if (cacheDir == null) {
            String cacheDirPath = context.getFilesDir().getPath() + "/";
            cacheDir = new File(cacheDirPath);
        }

        if (cacheDir != null) {
            if (!cacheDir.exists()) {
                boolean ok = cacheDir.mkdirs();
                if (!ok) {
                    return null;
                }
            }
        }

        return cacheDir;
    }

    /**
     * When the directory from FileUtils.getAppDir is missing and cannot be created, it uses the
     * result of FileUtils.prepareAppDir instead.
     */
    public static File getExternalDir(Context context) {
        File dir = FileUtils.getAppDir();
        if (dir != null) {
            if (!dir.exists()) {
                boolean ok = dir.mkdirs();
                if (!ok) {
                    dir = FileUtils.prepareAppDir();
                }
            }
        }

        return dir;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable; the resulting
     * exception is swallowed and the method returns null.
     */
    public static String getDownloadDir() {
        String downloadDir = null;
        try {
            downloadDir = GameBoxApp.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } catch (Exception e) {

        }
        return downloadDir;
    }

    /**
     * Prefers the external cache directory and falls back to the internal one; the http_cache File
     * is only named here, not created.
     */
    public static File getHttpCacheDir() {
        File cacheDir = GameBoxApp.getInstance().getApplicationContext().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = GameBoxApp.getInstance().getApplicationContext().getCacheDir();
        }
        String path = cacheDir.toString();
        File file = new File(path, "http_cache");
        return file;
    }

    /**
     * Needs the storage mounted and more than 1 << 20 bytes (1 MiB) usable.
     */
    public static boolean isExternalStorageUsable() {
        return Environment
                .getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().getUsableSpace() > (1 << 20);
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Adds a separator only when the path is non-empty and does not already end with one: "/a/b"
     * becomes "/a/b/", while "/a/b/" and "" are unchanged.
     */
    private static String withTrailingSeparator(String path) {
        return !TextUtils.isEmpty(path)
                && !path.substring(path.length() - 1).equals(File.separator) ? path
                + File.separator
                : path;
    }

    /**
     * With a cache path of "/x/", this gives "/x/data/apk/", creating the directories if they are
     * missing.
     */
    public static String getApkDir() {
        String apkFile = StorageUtils.getCachePath() + PathConstants.DATA_DIR
                + "apk/";
        File apk = new File(apkFile);
        if (!apk.exists()) {
            apk.mkdirs();
        }
        return apkFile;
    }

    /**
     * getSplashDir has no trailing separator, so one is added: "/x/data/splash/splash.gb".
     */
    public static String getSplashFilePath() {
        return getSplashDir() + File.separator
                + "splash.gb";
    }

    public static String getSplashDir() {
        return StorageUtils.getCachePath() + PathConstants.DATA_DIR + "splash";
    }

    /**
     * get apk path in External Storage.
     */
    public static String getExternalApkDir() {
        // Null when external storage is not available.
        File dir = GameBoxApp.getInstance().getExternalFilesDir("apk");
        if (dir != null) {
            return dir.getAbsolutePath();
        }

        return null;
    }

    /**
     * Returns false for a missing path. Otherwise it deletes depth-first, children before their
     * directory, and &= keeps going after a failure but reports false if any delete failed. After
     * a directory is deleted, isFile is false, so the second branch never runs on it.
     */
    public static boolean deleteRecursively(File dirOrFile) {
        boolean isSuccess = true;
        if (!dirOrFile.exists()){
            return false;
        }
        if (dirOrFile.isDirectory()) {
            File[] files = dirOrFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    isSuccess &= deleteRecursively(file);
                }
            }
            isSuccess &= dirOrFile.delete();
        }

        if (dirOrFile.isFile()){
            isSuccess &= dirOrFile.delete();
        }

        return isSuccess;
    }
}
