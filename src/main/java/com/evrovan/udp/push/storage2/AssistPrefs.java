/*
 * Keeps two helper values in the "push_assist" preference file through PrefsUtil: a flag for
 * whether the table exists, and the id of the last message. A single shared instance is kept,
 * which holds the context from the first getInstance call.
 */
package com.evrovan.udp.push.storage2;

import android.content.Context;

/**
 * 【辅助配置存储模块】 SharedPreferences
 * 
 * 此类会存储Push SDK的一些辅助状态。
 */
public class AssistPrefs {

	private static final String PREFS_NAME = "push_assist";

	private static final String KEY_DB_EXIST = "db_exist";

	private static final String KEY_LAST_MSG_ID = "last_msg_id";

	private static AssistPrefs instance;

	private Context context;

	private AssistPrefs(Context context) {
		this.context = context;
	}

	public static synchronized AssistPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new AssistPrefs(context);
		}

		return instance;
	}

	/**
	 * 设置表是否存在
	 */
	public void setDbExist(boolean exist) {
		PrefsUtil.putBoolean(context, PREFS_NAME, KEY_DB_EXIST, exist);
	}

	/**
	 * 是否存储表
	 * 
	 * @return true 存在，false 不存在
	 */
	public boolean isDbExist() {
		boolean exist = PrefsUtil.getBoolean(context, PREFS_NAME, KEY_DB_EXIST,
				false);
		return exist;
	}

	/**
	 * 记录最近一次推拉的消息id
	 */
	public void setLastMsgId(String lastMid) {
		PrefsUtil.putString(context, PREFS_NAME, KEY_LAST_MSG_ID,
				lastMid);
	}

	/**
	 * 获取maxId
	 * 
	 * @return 如果没有maxId则返回为"-1"；
	 */
	public String getLastMsgId() {
		// A stored empty string also comes back as "-1", because PrefsUtil.getString treats an
		// empty value as absent.
		String mid = PrefsUtil.getString(context,
				PREFS_NAME, KEY_LAST_MSG_ID, "-1");
		return mid;
	}

}
