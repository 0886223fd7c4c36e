/*
 * Static screen, density and app-state helpers, each reaching the app through
 * GameBoxApp.getInstance() rather than a caller's context. The width and height getters call
 * updateScreenSize first, which rewrites the shared static portraitWidth and portraitHeight, so
 * each getter reads the current display. The dp and sp conversions fetch the default display's
 * metrics on every call and round to the nearest pixel by adding 0.5 before truncating. The status
 * bar height and the debuggable flag fall back to fixed defaults when their lookups throw.
 */
package com.evrovan.yhgamebox.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;

import java.util.regex.Pattern;

public class DisplayUtils {

    private static int portraitWidth;
    private static int portraitHeight;

    /**
     * matches() needs the whole string to fit: a leading 1, a second and third digit from the
     * listed groups, then exactly eight digits, so only 11-digit strings pass. The pattern is
     * compiled again on every call.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        Pattern p = Pattern
                .compile("1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|7[0-9])\\d{8}");
        return p.matcher(phoneNumber).matches();
    }

    /**
     * Reads the app's own ApplicationInfo; any exception leaves the result false.
     */
    public static boolean isDebuggable() {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = GameBoxApp
                    .getInstance()
                    .getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(GameBoxApp.getInstance().getApplicationContext().getPackageName(),
                            0);
            // Non-zero only when the FLAG_DEBUGGABLE bit is set in the manifest flags.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /* debuggable variable will remain false */
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debuggable;
    }

    public static int getHomeTitleHeight() {
        return GameBoxApp.getInstance().getResources().getDimensionPixelSize(R.dimen.home_title_height);
    }

    public static int getBannerHeight() {
        return GameBoxApp.getInstance().getResources().getDimensionPixelSize(R.dimen.banner_height);
    }

    /**
     * Under 90 or 270 rotation both branches copy width and height as the display reports them.
     * Under 0 or 180 the shorter side always becomes the width. For example, rotation 0 with
     * 1920x1080 stores 1080 wide and 1920 high.
     */
    public static void updateScreenSize() {
        Display display = ((WindowManager) GameBoxApp.getInstance().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (display.getOrientation() == Surface.ROTATION_90
                || display.getOrientation() == Surface.ROTATION_270) {
            if (width < height) {
                portraitWidth = Math.min(width, height);
                portraitHeight = Math.max(width, height);
            } else {
                portraitWidth = Math.max(width, height);
                portraitHeight = Math.min(width, height);
            }
        } else {
            portraitWidth = Math.min(width, height);
            portraitHeight = Math.max(width, height);
        }
    }

    public static int getScreenWidth() {
        updateScreenSize();
        return portraitWidth;
    }

    public static int getScreenHeight() {
        updateScreenSize();
        return portraitHeight;
    }

    /**
     * Falls back to 38 px when the reflective lookup fails. It reads the resource id stored in the
     * status_bar_height field of the platform's internal dimen class, then converts that id to
     * pixels with the app's resources.
     */
    public static int getStatusBarHeight() {
        int result = 38;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(o)
                    .toString());
            result = GameBoxApp.getInstance().getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Metrics come from the default display of the app's window manager.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) GameBoxApp.getInstance().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(final int dp) {
        DisplayMetrics density = getDisplayMetrics(GameBoxApp.getInstance());
        return (int) (dp * density.density + 0.5f);
    }

    public static int dp2px(final float dp) {
        DisplayMetrics density = getDisplayMetrics(GameBoxApp.getInstance());
        return (int) (dp * density.density + 0.5f);
    }

    /**
     * Inverse of dp2px, with the same rounding: 100 px at density 3 gives 33.33 + 0.5, which
     * truncates to 33.
     */
    public static int px2dp(final int px) {
        DisplayMetrics density = getDisplayMetrics(GameBoxApp.getInstance());
        return (int) (px / density.density + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale: 14 sp at scaledDensity 3 gives
     * 42.5, which truncates to 42.
     */
    public static int sp2px(int sp) {
        final float fontScale = DisplayUtils.getDisplayMetrics(GameBoxApp.getInstance()).scaledDensity;
        final float density = DisplayUtils.getDisplayMetrics(GameBoxApp.getInstance()).density;
        return (int) (sp * DisplayUtils.getDisplayMetrics(GameBoxApp.getInstance()).scaledDensity + 0.5f);
    }

}
