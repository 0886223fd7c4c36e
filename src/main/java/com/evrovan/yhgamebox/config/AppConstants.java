/*
 * Holds app-wide constants (preference keys, intent extras, event tags, timeouts, version data and
 * URLs) plus a few mutable static values shared across the app. getChannel, getGameId and getPlat
 * read a named value from ApkInstaller.getConfigValue, trim it and cache it in a static field. An
 * empty or missing value is not cached, so the next call tries again. loadMobileGameShow fetches a
 * state from GameApiClient, keeps it in mobileGameShowState and broadcasts it on RxBus under
 * MOBILE_GAME_SHOW_EVENT.
 */
package com.evrovan.yhgamebox.config;

import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.utils.ApkInstaller;

public class AppConstants {
    /**
     * The sp_-prefixed strings below are preference keys; SettingsPrefs builds its keys from
     * several of them.
     */
    public static final String SETTINGS_PREFS_NAME = "sogou_gamebox_setting";

    public static final String USER_INFO_KEY = "sp_user_info";
    public static final String ACCOUNT_INFO_KEY = "sp_account_info";
    public static final String EVENT_TIP_FIRST_SHOWN_KEY = "sp_is_shown_event_tip_first_time";
    public static final String EVENT_TIP_SECOND_SHOWN_KEY = "sp_is_shown_event_tip_second_time";
    public static final String NEW_USER_STATUS_KEY = "sp_new_user_status";

    public static final String EMPTY_KEY = "";
    /**
     * Used as a prefix: SettingsPrefs appends an id to it, so one entry is stored per id.
     */
    public static final String SHOW_AD_WHEN_KEY = "sp_show_ad_when";
    public static final String APP_START_TAG_KEY = "sp_app_start_tag";
    public static final String OPEN_PAGE_BY_CHANNEL_KEY = "sp_open_page_by_channel";
    public static final String CREATE_SHORTCUT_KEY = "sp_if_create_shortcut";
    public static final String SINGLE_OFFLINE_GAME_PLAYED_KEY = "sp_single_offline_game_has_played";

    public static final int PAGE_SIZE = 20;
    /**
     * Timeouts here are in milliseconds: 10000 is 10 seconds, and CONNECT_TIMEOUT_MS 30000 is 30
     * seconds.
     */
    public static final int REQUEST_TIMEOUT_MS = 10000;
    public static final boolean DEFAULT_FLAG = true;
    public static final String EMPTY_VALUE = "";

    public static final int FLAG_ONE = 1;
    public static final int FLAG_ZERO = 0;

    /**
     * 手游入口显示状态，由服务端数据更新
     */
    public static int mobileGameShowState = 1;
    /**
     * Public and mutable; getGameId fills it lazily and treats null or empty as not yet loaded.
     */
    public static String gameId = null;

    /**
     * 手游显示状态事件
     */
    public static final String MOBILE_GAME_SHOW_EVENT = "mobile_game_show";

    public static final String EMPTY_EXTRA = "";

    public static final String INTENT_KEY_GIFT_INFO = "intent_key_gift_info";
    public static final String INTENT_KEY_GIFT_CENTER_PARENT_POS = "intent_key_gift_center_parent_pos";
    public static final String INTENT_KEY_GIFT_CENTER_CHILD_POS = "intent_key_gift_center_child_pos";
    public static final String CHECK_UPGRADE_TIME_KEY = "check_upgrade_time";
    public static final boolean IS_DEBUG = false;

    public static final String DOWNLOAD_ITEM_ADDED_ACTION = "download_item_added";
    public static final String DOWNLOAD_ITEM_ERROR_ACTION = "download_item_err";

    public static final String GAME_MENU_ENTER_SPECIAL_AREA_ACTION = "gamemenu_enterspecialarea";
    public static final String GAME_MENU_ACTIVITY_ACTION = "gamemenu_activity";
    public static final String GAME_MENU_GIFT_ACTION = "gamemenu_gift";

    public static final String IN_GAME_TAG = "ingame";

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    public static final long ONE_DAY_MS = 86400000L;
    public static final String UPGRADE_INFO_KEY = "upgrade_info";
    /**
     * 8 × 1024 = 8192 bytes.
     */
    public static final int BUFFER_SIZE = 8 * 1024;

    public static final String ACTION_USER_ID_CHANGE = "action_user_id_change";

    public static final String ACTION_FIRST_PLAY_INVISIBLE = "action_first_play_invisible";

    public static final String ACTION_APP_CLOSE = "action_app_close";
    public static final String ACTION_NOTIFY_PARENT_CHANGED = "action_notify_parent_changed";
    public static final String ACTION_NOTIFY_RECENT_PLAYED_CHANGED = "action_notify_recent_played_changed";
    public static final String ACTION_NOTIFY_NEW_MSG_ARRIVED = "action_notify_new_msg_arrived";
    public static final String ACTION_NOTIFY_RED_NODE_DISAPPEAR = "action_notify_red_node_disappear";
    public static final String INTENT_KEY_PUSH_MESSAGE_ID = "intent_key_push_message_id";
    public static final String EMPTY_PUSH_MESSAGE = "";

    public static final int MAX_RETRY_COUNT = 5;

    public static final String BUS_TAG_REFRESH = "bus_tag_refresh";

    public static String lastTopic = "";
    public static final String INTENT_KEY_TOPIC = "intent_key_topic";
    public static final String CLASSIFY_TAG = "classify";
    public static final String COLLECTION_TAG = "collection";
    public static final String STYLE_TAG = "style";

    public static final String TAG_CHANGE_TAB = "tag_change_tab";
    public static final String TAG_LOGIN_STATUS = "tag_login_status";
    public static final String TAG_PAGE_NOTIFY_DATA_SET_CHANGED = "tag_page_notify_data_set_changed";
    public static final String TAG_MAIN_DATA_LOADED = "tag_main_data_loaded";
    public static final String TAG_WEB_PAGE_INFO = "tag_web_page_info";
    public static final String TAG_DETAIL_FINISH_EVENT = "tag_detail_finish_event";

    public static final String DOWNLOAD_ITEM_DELETED_ACTION = "download_item_deleted";
    /**
     * Tied to IS_DEBUG, so logging is off while IS_DEBUG is false, and changing IS_DEBUG switches
     * both.
     */
    public static final boolean IS_LOG_ENABLED = IS_DEBUG;

    /**
     * 224 matches the name 2.2.4 with the dots removed; the two constants describe the same
     * version.
     */
    public static final int VERSION_CODE = 224;
    public static final String VERSION_NAME = "2.2.4";

    public static final boolean IS_RELEASE_CHANNEL = false;
    public static final String EMPTY_CHANNEL = "";

    public static final String CHARSET_NAME = "UTF-8";
    public static final String EMPTY_PATH = "";
    public static final int CONNECT_TIMEOUT_MS = 30000;
    /**
     * 10 × 60 × 1000 = 600,000 ms, that is ten minutes.
     */
    public static final int UPDATE_INTERVAL_MS = 10 * 60 * 1000;
    public static final String FEEDBACK_CONTENT_KEY = "feedback_content";
    public static final String FEEDBACK_CONTACT_KEY = "feedback_contact";
    public static final String EMPTY_FEEDBACK = "";

    /* ---------------------------------remote url------------------------------------------------ */
    public static String baseUrl = "http://games.example";
    /**
     * Starts empty; because it is not final, it can be assigned at run time.
     */
    public static String apiHost = "";

    public static final String PARTNER_ID = "10098";

    public static final String EMPTY_GAME_NAME = "";
    public static final String EMPTY_GAME_ICON = "";
    public static final String EMPTY_GAME_URL = "";
    public static final String EMPTY_USER_NAME = "";
    public static final String EMPTY_USER_TOKEN = "";
    public static final String EMPTY_DEVICE_ID = "";
    public static final String EMPTY_SESSION_ID = "";
    public static final String EMPTY_PLATFORM = "";

    /**
     * 用户服务协议地址
     */
    public static final String EULA_URL = "http://data.example/static/eula.html";
    /**
     * 隐私声明地址
     */
    public static final String PRIVACY_URL = "http://corp.example/private.html";

    /**
     * Synchronized so two threads cannot interleave the empty check and the write to channelCache.
     * The value is trimmed, so " abc " becomes "abc". If the config has no channel, null is
     * returned and the lookup repeats on the next call.
     */
    public static synchronized String getChannel() {
        if (TextUtils.isEmpty(channelCache)) {
            String channel = ApkInstaller.getConfigValue("channel");
            if (!TextUtils.isEmpty(channel)) {
                channelCache = channel.trim();
            }
        }
        return channelCache;
    }

    /**
     * Declared after getChannel, which is fine because static fields are visible to the whole
     * class; it starts as null.
     */
    private static String channelCache;

    /**
     * 获取手游入口的显示状态
     */
    public static void loadMobileGameShow() {
        // Asynchronous: the method returns at once, and mobileGameShowState keeps its old value
        // (initially 1) until the response arrives.
        GameApiClient.getInstance().getUnreadCount(new NetworkSubscriber() {
            @Override
            public void onNext(Object o) {
                // Unchecked cast of the response to DataInfo; handleCount then reads its payload
                // as an Integer.
                handleCount((DataInfo) o);
            }

            // Errors are swallowed, so no event is posted and the state is left unchanged.
            @Override
            public void onError(Throwable e) {

            }

            public void handleCount(DataInfo<Integer> info) {
                // A null response changes nothing and posts no event.
                if (info != null) {
                    mobileGameShowState = info.getDatas();
                    Integer temp = Integer.valueOf(mobileGameShowState);
                    // Subscribers registered for MOBILE_GAME_SHOW_EVENT receive the new state as
                    // an Integer.
                    RxBus.get().post(AppConstants.MOBILE_GAME_SHOW_EVENT, temp);
                }
            }
        });
    }

    /**
     * Same lazy pattern as getChannel, but it caches into the public gameId field, so a value set
     * there directly is returned without a lookup.
     */
    public static synchronized String getGameId() {
        if (TextUtils.isEmpty(gameId)) {
            // This local shadows the static field, hence the AppConstants. qualifier on the write
            // below.
            String gameId = ApkInstaller.getConfigValue("gameId");
            if (!TextUtils.isEmpty(gameId)) {
                AppConstants.gameId = gameId.trim();
            }
        }
        // Outside the if block the local is out of scope, so this returns the static field.
        return gameId;
    }

    /**
     * Same pattern as getChannel, caching the trimmed plat value in platCache.
     */
    public static synchronized String getPlat() {
        if (TextUtils.isEmpty(platCache)) {
            String plat = ApkInstaller.getConfigValue("plat");
            if (!TextUtils.isEmpty(plat)) {
                platCache = plat.trim();
            }
        }
        return platCache;
    }

    private static String platCache;
}
