/*
 * Thin typed accessors over PreferenceUtils for a few persisted app settings, built on key
 * constants from AppConstants. Getters supply fixed defaults when nothing has been saved: -1 for
 * numbers, false for flags and an empty string for text.
 */
package com.evrovan.yhgamebox.config;

import com.evrovan.yhgamebox.utils.PreferenceUtils;

public class SettingsPrefs {

    /**
     * Save and get use the same key literal, so they read and write one shared entry.
     */
    public static void saveDefaultString(String pkg) {
        PreferenceUtils.putString("", pkg);
    }

    public static String getDefaultString() {
        return PreferenceUtils.getString("", "");
    }

    /**
     * Keys are per id: id "42" gives "sp_show_ad_when42". Remove clears only that id's entry,
     * after which getShowAdWhen returns -1 again.
     */
    public static void removeShowAdWhen(String id) {
        PreferenceUtils.remove(AppConstants.SHOW_AD_WHEN_KEY + id);
    }

    public static void saveShowAdWhen(String id, long times) {
        PreferenceUtils.putLong(AppConstants.SHOW_AD_WHEN_KEY + id, times);
    }

    public static long getShowAdWhen(String id) {
        return PreferenceUtils.getLong(AppConstants.SHOW_AD_WHEN_KEY + id, -1L);
    }

    /**
     * The getters return -1 to mean nothing has been saved yet, so storing -1 as a real value
     * cannot be told apart from no value.
     */
    public static void saveNewUserStatus(int num) {
        PreferenceUtils.putInt(AppConstants.NEW_USER_STATUS_KEY, num);
    }

    public static int getNewUserStatus() {
        return PreferenceUtils.getInt(AppConstants.NEW_USER_STATUS_KEY, -1);
    }

    public static void saveAppStartTag(int num) {
        PreferenceUtils.putInt(AppConstants.APP_START_TAG_KEY, num);
    }

    public static boolean isOpenPageByChannel() {
        return PreferenceUtils.getBoolean(AppConstants.OPEN_PAGE_BY_CHANNEL_KEY, false);
    }

    public static void saveOpenPageByChannel(boolean isBoolean) {
        PreferenceUtils.putBoolean(AppConstants.OPEN_PAGE_BY_CHANNEL_KEY, isBoolean);
    }

    public static int getAppStartTag() {
        return PreferenceUtils.getInt(AppConstants.APP_START_TAG_KEY, -1);
    }

    public static void saveCreateShortcut(boolean isShortcut) {
        PreferenceUtils.putBoolean(AppConstants.CREATE_SHORTCUT_KEY, isShortcut);
    }

    public static boolean isCreateShortcut() {
        return PreferenceUtils.getBoolean(AppConstants.CREATE_SHORTCUT_KEY, false);
    }

    public static void saveSingleOfflineGamePlayed(boolean isPlayed) {
        PreferenceUtils.putBoolean(AppConstants.SINGLE_OFFLINE_GAME_PLAYED_KEY, isPlayed);
    }

    public static boolean isSingleOfflineGamePlayed() {
        return PreferenceUtils.getBoolean(AppConstants.SINGLE_OFFLINE_GAME_PLAYED_KEY, false);
    }


}
