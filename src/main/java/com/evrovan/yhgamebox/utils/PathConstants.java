/*
 * Directory-name fragments ending in the platform separator, meant to be appended to a base path
 * such as the cache path.
 */
package com.evrovan.yhgamebox.utils;

import java.io.File;

public class PathConstants {

	public static final String SEPARATOR = File.separator;

	public static final String DATA_DIR = "data" + SEPARATOR;

	private static final String VERSION_DIR = "version" + SEPARATOR;
	private static final String LOG_DIR = "log" + SEPARATOR;
	public static final String VISTOR_SUFFIX = ".vistor";
}
