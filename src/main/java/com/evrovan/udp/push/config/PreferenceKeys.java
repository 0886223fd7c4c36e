/*
 * Gathers string key names and a few fixed values in one place; AppInfo2.init reads the seven
 * manifest meta-data keys near the end. Every field is a compile-time constant, so its value is
 * copied into each class that uses it when that class is compiled, and changing a value needs
 * those classes rebuilt.
 */
package com.evrovan.udp.push.config;

public class PreferenceKeys {

    public static final String IS_DIRECT = "is_direct";
    /**
     * Same string as PRIORITY_KEY, so a lookup through either constant reaches the same entry.
     */
    public static final String PRIORITY = "priority"; // 优先级

    public static final String NOTI_DISPLAY = "noti_display";
    public static final String NEXT_ACTIVE_TIME = "next_active_time"; // 下次激活时间点
    public static final String NEXT_INACTIVE_TIME = "next_inactive_time"; // 下次取消激活时间点
    public static final String NOTI_RING = "noti_ring"; // 通知响铃
    public static final String NOTI_VIBRATE = "noti_vibrate"; // 通知震动

    public static final String COMMLOG_UPLOAD_FLAG = "commlog_upload_flag"; // 通用日志上传标志位
    public static final String ERROLOG_UPLOAD_FLAG = "errolog_upload_flag"; // 故障日志上传标志位
    public static final String COMMLOG_UPLOAD_NEXT_TIME = "commlog_upload_next_time"; // 下次通用日志上传时间点
    /**
     * Differs from ACTIVE_ENABLE_META_KEY, which is the manifest name AppInfo2 reads; the two are
     * not interchangeable.
     */
    public static final String ACTIVE_ENABLE = "active_enable"; // 是否允许激活

    /**
     * Same string as PushConstants.KEY_SDK_VERSION; the manifest value is read under
     * SDK_VERSION_META_KEY instead.
     */
    public static final String SDK_VERSION_KEY = "sdk_version"; // sdk版本号

    public static final String COLLECT_DATA_SUM = "collect_data_sum"; // 采集数据量的累计值
    public static final String COLLECT_COUNTER = "collect_counter"; // 采集数据条数计数器
    public static final String UPLOAD_DATA_SUM = "upload_data_sum"; // 上传数据量累计值
    public static final String UPLOAD_COUNTER = "upload_counter"; // 上传数据条数累计值
    public static final String UPLOAD_DATA_BY_3G = "upload_data_by_3g"; // 通过3G上传日志量累计值
    public static final String EXCEED_COUNTER = "exceed_counter";
    public static final String LAST_ACTIVE_TS = "last_active_ts"; // 上一次激活的时间戳

    // 对应推送的优先级
    public static final String PRIORITY_PREFIX_HIGH = "high_";
    /**
     * The three prefixes differ only in their leading word and each ends with an underscore.
     */
    public static final String PRIORITY_PREFIX_MIDDLE = "middle_";
    public static final String PRIORITY_PREFIX_LOW = "low_";

    /**
     * TITLE_KEY and TEXT_KEY carry the same strings as PushConstants.TITLE and PushConstants.TEXT.
     */
    public static final String TITLE_KEY = "title";
    public static final String TEXT_KEY = "text";
    public static final String TICKER_TEXT_KEY = "tickerText";
    public static final String LOGO_KEY = "logo";
    /**
     * A file name with an extension rather than a map key, as is FILE_UPLOAD_NAME below.
     */
    public static final String FILE_LOG_NAME = "file_log.txt";
    /**
     * Same strings as PushConstants.KEY_URL and, for CLEARABLE_KEY, PushConstants.KEY_CLEARABLE.
     */
    public static final String URL_KEY = "url";
    public static final String RING_KEY = "ring";
    public static final String VIBRATE_KEY = "vibrate";
    public static final String CLEARABLE_KEY = "clearable";
    public static final String DISPLAY_KEY = "display";
    public static final String SOUND_KEY = "sound";
    public static final String ICON_ID_KEY = "iconId";
    public static final String BIG_PIC_ID_KEY = "bigPicId";
    public static final String BIG_TEXT_KEY = "bigText";
    public static final String CUSTOM_LAYOUT_KEY = "custom_layout";

    public static final String PRIORITY_KEY = "priority";
    /**
     * The levels are plain ints running from 0 to 2 in step with their names.
     */
    public static final int PRIORITY_LEVEL_0 = 0;
    public static final int PRIORITY_LEVEL_1 = 1;
    public static final int PRIORITY_LEVEL_2 = 2;

    public static final String PUSH_SERVICE_KEY = "push_service";
    public static final String DEFAULT_BIG_ICON_KEY = "sg_push_default_big_icon";
    public static final String DEFAULT_SMALL_ICON_KEY = "sg_push_default_small_icon";
    public static final String DEFAULT_TRANSPARENCY_KEY = "default_transparency";
    public static final String BIGPIC_NOTIFICATION_KEY = "sg_push_bigpic_notification";
    public static final String BIG_PIC_KEY = "sg_push_big_pic";
    public static final String CUSTOM_NOTIFICATION_KEY = "sg_push_custom_notifition";
    public static final String BIG_ICON_KEY = "sg_push_big_icon";
    public static final String PUSH_TITLE_KEY = "sg_push_title";
    public static final String PUSH_CONTENT_KEY = "sg_push_content";
    public static final String PUSH_TIME_KEY = "sg_push_time";
    public static final String SMALL_ICON_KEY = "sg_push_small_icon";
    
    public static final String FILE_UPLOAD_NAME = "file_upload.txt";

    /**
     * AppInfo2.init looks each of these seven names up in the manifest meta-data; names are
     * matched exactly, so changing a value here makes the existing manifest entry invisible and
     * the field falls back to its default.
     */
    public static final String APP_ID_KEY = "appid";
    public static final String APP_KEY_KEY = "appkey";
    /**
     * These two values are mixed case, unlike the others, and must match the manifest names with
     * the same capitalisation.
     */
    public static final String PUSH_SERVICE_ENABLED_DEFAULT_KEY = "PushServiceEnabledDefault";
    public static final String SDK_VERSION_META_KEY = "SdkVersion";
    /**
     * Same string as PushConstants.KEY_PUSH_CHANNEL.
     */
    public static final String PUSH_CHANNEL_KEY = "sg_push_channel";
    public static final String ACTIVE_ENABLE_META_KEY = "sg_push_active_enable";
    public static final String DEVICE_INFO_ENABLE_KEY = "sg_push_deviceInfo_enable";

    public static final String DEBUG_LOG_KEY = "debug_log";

    public static final String PUSH_SERVICE_SETTING = "push_service_setting";
    public static final String PUSH_SERVICE_SETTING_BIND = "push_service_setting_bind";
    /**
     * Spelled with an underscore, unlike PushConstants.KEY_CLIENT_ID, so the two name different
     * entries.
     */
    public static final String CLIENT_ID_KEY = "client_id";
    /**
     * Holds the same string as APP_ID_KEY and PushConstants.TransportKeys.APP_ID.
     */
    public static final String APP_ID_PREF = "appid";
    /**
     * Any code reading this entry must use the value exactly as spelled here, which does not
     * follow the constant's name.
     */
    public static final String NEXT_CONNECT_TIME = "next_connext_time";

    public static final String LAST_CONNECT_TIME = "last_connect_time";
    public static final String LAST_NET_TYPE = "last_net_type";
    public static final String NEXT_LOG_TIME = "next_log_time";
    public static final String NEXT_LBS_REPORT_TIME = "next_lbs_report_time";
    public static final String PUSH_SERVER_CONFIG_TIME = "push_server_get_config_time";
    public static final String PUSH_SERVER_IP = "push_server_ip";
    public static final String PUSH_SERVER_PORT = "push_server_port";

    public static final String WIFI_NUMS = "wifi_nums";
    public static final String MOBILE_NUMS = "mobile_nums";
    public static final String IS_CONNECTED = "is_connected";
    public static final String PUSH_SERVICE_ENABLED = "push_service_enabled";

    /**
     * LANG_FLAG_ON and FLAG_ON are both the string 1, unlike the int flags in PushConstants, so
     * they must be compared with equals rather than against an int.
     */
    public static final String LANG_FLAG_ON = "1";
    public static final String BRAND_NAME = "VENDOR";
    /**
     * Every Java platform is required to support this charset name, so lookups by it do not fail.
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";
}
