package com.evrovan.yhgamebox.utils;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.evrovan.yhgamebox.GameBoxApp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * File, package and clipboard helpers. Text is read and written as UTF-8; failures are printed
 * and give an empty or null result rather than an exception.
 */
public class FileUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the APK to the system installer in a new task.
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * The whole file as text; "" when it is missing or unreadable.
     */
    public static String readText(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return readText(in);
        } catch (Exception e) {
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * What is left in the stream, as UTF-8 text; the caller closes it.
     */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    /**
     * Writes or appends text, creating missing parent folders.
     */
    public static void writeText(String path, String text, boolean append) {
        OutputStream out = null;
        try {
            makeParentDirs(new File(path));
            out = new FileOutputStream(path, append);
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Java-serializes obj into path, creating missing parent folders.
     */
    public static void saveObject(Object obj, String path) {
        ObjectOutputStream out = null;
        try {
            makeParentDirs(new File(path));
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * What saveObject wrote, or null when the file is missing or unreadable.
     */
    public static Object loadObject(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(path);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(fileIn);
        }
    }

    /**
     * The app's cache folder on external storage (Android/data/&lt;package&gt;/cache); it may not
     * exist yet.
     */
    public static File getAppDir() {
        Context context = GameBoxApp.getInstance();
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        return new File(new File(dataDir, context.getPackageName()), "cache");
    }

    /**
     * The same folder as the system creates it, for when getAppDir() cannot be made; null when
     * external storage is unavailable.
     */
    public static File prepareAppDir() {
        return GameBoxApp.getInstance().getExternalCacheDir();
    }

    /**
     * The first address of a non-loopback interface (IPv4 only when useIPv4), or "".
     */
    public static String getHostIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 == isIPv4) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Where MineFragment caches the last recent-played answer.
     */
    public static String getRecentPlayedPath() {
        return StorageUtils.getCachePath() + PathConstants.DATA_DIR + "recent_played.json";
    }

    private static void makeParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
