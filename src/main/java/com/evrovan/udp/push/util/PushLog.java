package com.evrovan.udp.push.util;

import android.content.Context;
import android.util.Log;

import com.evrovan.udp.push.config.PreferenceKeys;
import com.evrovan.udp.push.config.PushConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Push SDK logging: logcat; the communication log file (file_log.txt, written while the server has
 * switched commlog on, uploaded by ConnectionManager); and the error log, posted to log.do.
 */
public class PushLog {

    private static final String ERROR_LOG_NAME = "error_log.txt";
    private static final long MAX_LOG_SIZE = 512 * 1024;
    private static final long MAX_ERROR_LOG_SIZE = 64 * 1024;

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void log(Context context, String msg) {
        log(PushConstants.LOG_TAG, msg);
        if (context != null && PushPrefs.isCommlogUploadFlag(context)) {
            append(new File(context.getFilesDir(), PreferenceKeys.FILE_LOG_NAME), msg, MAX_LOG_SIZE);
        }
    }

    public static void writeLog(Context context, String msg) {
        log(context, msg);
    }

    public static void writeErrorLog(Context context, String msg) {
        Log.e(PushConstants.LOG_TAG, String.valueOf(msg));
        if (context != null) {
            append(new File(context.getFilesDir(), ERROR_LOG_NAME), msg, MAX_ERROR_LOG_SIZE);
        }
    }

    public static String format(int level, String msg) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " [" + level + "] " + msg;
    }

    public static String formatLog(int level, String msg) {
        return format(level, msg);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String exceptionToString(Throwable throwable) {
        return getStackTrace(throwable);
    }

    public static String buildDebugInfo(Context context) {
        return "package=" + context.getPackageName()
                + ", clientid=" + PushPrefs.getClientId(context)
                + ", connected=" + PushPrefs.isConnected(context)
                + ", udid=" + DeviceUtil.getUdid(context)
                + ", network=" + NetworkUtil2.getNetworkInfo(context);
    }

    /**
     * The error log collected so far; it is emptied once read.
     */
    public static String getReportData(Context context) {
        File file = new File(context.getFilesDir(), ERROR_LOG_NAME);
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            file.delete();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static synchronized void append(File file, String msg, long maxSize) {
        try {
            FileOutputStream out = new FileOutputStream(file, file.length() < maxSize);
            out.write((msg + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
