package com.evrovan.yhgamebox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evrovan.yhgamebox";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "NormalGameBox";
    public static final int VERSION_CODE = 224;
    public static final String VERSION_NAME = "2.2.4";
    public static final boolean LOG_ENABLED = false;
    public static final long BUILD_TIME = 1530691851836L;
    public static final String EXTRA_SUFFIX = "";
}
