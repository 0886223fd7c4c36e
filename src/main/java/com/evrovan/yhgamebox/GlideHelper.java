package com.evrovan.yhgamebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Glide的静态入口封装，请求管理器以{@link GlideRequests}返回
 */
public final class GlideHelper {
    private GlideHelper() { }

    /**
     * 返回Glide的照片缓存目录
     * @param context 上下文
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * 返回Glide指定名字的照片缓存目录
     * @param context 上下文
     * @param cacheName 缓存的名字
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * 获取{@link Glide}单例
     *
     * @return 单例
     */
    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * <p>testing场景的方法，用指定的实例作为单例.</p>
     *
     * @param glide 用于单例
     * @see #initGlide(Context, GlideBuilder)
     * @see #tearDown()
     */
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(Glide glide) {
        Glide.init(glide);
    }

    /**
     * <p>Testing场景的方法，用指定的builder初始化单例.</p>
     *
     * @param context 上下文
     * @param builder 用于构建单例的{@link GlideBuilder}
     * @see #getGlide(Context)
     * @see #tearDown()
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }

    /**
     * <p>Testing场景的方法，销毁当前的单例.</p>
     *
     * @see #getGlide(Context)
     * @see #initGlide(Glide)
     * @see #initGlide(Context, GlideBuilder)
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        Glide.tearDown();
    }

    /**
     * 为指定的context获得一个{@link GlideRequests}.
     *
     * @param applicationContext 上下文
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull Context applicationContext) {
        return (GlideRequests) Glide.with(applicationContext);
    }

    /**
     * 为指定的activity获得一个{@link GlideRequests}.
     *
     * @param activity 指定的activity
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * 为指定的activity获得一个{@link GlideRequests}.
     *
     * @param activity 指定的activity
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * 为指定的fragment获得一个{@link GlideRequests}.
     *
     * @param fragment 指定的fragment
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * 为指定的 {@link android.app.Fragment}获得一个{@link GlideRequests}.
     *
     * @param fragment 指定的fragment
     * @deprecated See {@link #getRequestManager(Fragment)}.
     */
    @Deprecated
    @NonNull
    public static GlideRequests getRequestManager(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * 为指定的 {@link android.view.View}获得一个{@link GlideRequests}.
     *
     * @param view 指定的view
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
