/*
 * Looks up resource IDs by name and type in the calling context's own package through
 * Resources.getIdentifier, which returns 0 when nothing matches.
 */
package com.evrovan.udp.push.util;

import android.content.Context;

/**
 * 通过资源名称查找应用的资源ID
 */
public class ResourceIds {
	
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	
	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}
	
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}
	
	/**
	 * An empty type makes getIdentifier take the type from the name itself, so the name must carry
	 * it, as in "drawable/icon".
	 */
	public static int getAnyResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "", context.getPackageName());
	}
	
	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}

}
