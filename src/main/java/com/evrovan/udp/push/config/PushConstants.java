/*
 * Collects push protocol constants: action names, command words, server endpoints, request field
 * names, and transport and scheduling values grouped in nested interfaces. Apart from debugEnabled
 * every field is a compile-time constant whose value is copied into using classes at compile time,
 * so a changed value needs those classes rebuilt.
 */
package com.evrovan.udp.push.config;

public class PushConstants {
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String DIRECT_CONNECT = "direct_connect";
    public static final String PUSH_SERVICE_PACKAGE = "push_service_package";
    public static final String PUSH_SERVICE_NAME = "push_service_name";
    /**
     * Int flags, whereas PreferenceKeys keeps its on and off flags as the strings 1 and 0.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final String SEND_MSG_TO_SERVER= "send_msg_to_server";

    public static final String START_PUSH = "start_push";
    public static final String STOP_PUSH = "stop_push";
    public static final String BIND_PUSH = "bind_push";
    public static final String UNBIND_PUSH = "unbind_push";
    public static final String CONNECTIVITY_CHANGE = "connectivity_change";
    public static final String ACTIVITY = "activity";
    public static final String IN_ACTIVITY = "in_activity";
    public static final String TEMP = "temp";

    /**
     * Every action string shares one dotted prefix and differs only in its suffix; any code
     * comparing an action must use these exact strings.
     */
    public static final String ACTION_METHOD = "com.evrovan.pushservice.action.METHOD";
    public static final String ACTION_RESTART_PUSH = "com.evrovan.pushservice.action.RESTART_PUSH";
    public static final String ACTION_NOTIFICATION_SHOW = "com.evrovan.pushservice.action.notification.SHOW";
    public static final String ACTION_MESSAGE_RECEIVE = "com.evrovan.pushservice.action.message.RECEIVE";
    public static final String ACTION_BIND_RECEIVE = "com.evrovan.pushservice.action.bind.RECEIVE";
    public static final String ACTION_MESSAGE_CLICK = "com.evrovan.pushservice.action.message.CLICK";
    public static final String ACTION_NOTIFICATION_CLICK = "com.evrovan.pushservice.action.notification.CLICK";
    public static final String ACTION_NOTIFICATION_SHOW_ACK = "com.evrovan.pushservice.action.notification.SHOW_ACK";
    public static final String ACTION_NOTIFICATION_CLICK_ACK = "com.evrovan.pushservice.action.notification.CLICK_ACK";

    public static final String ACTION_PAYLOAD_CLICK = "com.evrovan.pushservice.action.payload.CLICK";

    /**
     * The only non-final field: it starts false and can be switched at run time, independently of
     * DEBUG, which is fixed at compile time.
     */
    public static boolean debugEnabled;

    public static final String ACTION_PAYLOAD_CLICK_ACK = "com.evrovan.pushservice.action.payload.CLICK_ACK";    
    public static final String ACTION_PUSHSTATE_UNCONN = "com.evrovan.pushservice.action.pushstate.unconn";
    public static final String ACTION_PUSHSTATE_CONN = "com.evrovan.pushservice.action.pushstate.conn";


    public static final String ACTION_COMMAND = "com.evrovan.pushservice.action.COMMAND";
    public static final String COMMAND = "command";

    public static final String LBS_START = "lbs_start";
    public static final String LBS_STOP = "lbs_stop";

    /**
     * Each endpoint spells out its host in full rather than being built from the base constants
     * below, so a host change must touch every one of them.
     */
    public static final String URL_PUSH_SERVER_CONFIG = "http://config.push.example/config/pushserver.do";
    public static final String URL_DEVICE_INFO_REPORT = "http://pull.push.example/report/device_info";
    public static final String URL_PUSH_OPERATION_REPORT = "http://pull.push.example/report/push_operation.do";
    public static final String URL_LOG_REPORT = "http://pull.push.example/report/log.do";
    public static final String URL_CONSUMPTION_REPORT = "http://pull.push.example/report/consumption";
    public static final String URL_IMG_REAL = "http://pull.push.example/pull/img/real-url";

    public static final String URL_TAG_CUSTOM_ADD = "http://config.push.example/internal/tag/custom/add";
    public static final String URL_TAG_CUSTOM_REMOVE = "http://config.push.example/internal/tag/custom/remove";
    public static final String URL_TAG_CUSTOM_CLEAR = "http://config.push.example/internal/tag/custom/clear";
    public static final String URL_TAG_CUSTOM_GET = "http://config.push.example/internal/tag/custom/get";
    public static final String URL_TAG_CUSTOM_LIST = "http://config.push.example/internal/tag/custom/list";

    public static final String URL_NETWORK_REPORT = "http://pull.push.example/report/network";
    public static final String URL_SDK_CONFIG = "http://config.push.example/config/sdk";

    //BASE URL
    private static final String BASE_URL_CONFIG = "http://config.push.example/";
    private static final String BASE_URL_PULL = "http://pull.push.example/";
    private static final String BASE_URL_IP = "http://203.0.113.10/";// 普网外网地址
    private static final String BASE_URL_TEST = "http://10.11.206.68:8090/";
    private static final String BASE_URL_TAG_CUSTOM = "http://config.push.example/internal/tag/custom/";

    //DEBUG
    public static final boolean DEBUG = false;
    /**
     * The tag DatabaseManager, MessageDbHelper and MessageDeduplicator pass to PushLog.log.
     */
    public static final String LOG_TAG = "TAG";

    /**
     * A string, whereas AppInfo2 reads the manifest SdkVersion as a float; PROTOCOL_VERSION also
     * differs from TransportKeys.VERSION, which is just 1.
     */
    public final static String SDK_VERSION_NAME = "4.1";
    public final static String PROTOCOL_VERSION = "1.0";

    public static final int TYPE_DEFAULT = 1;

    public static final int CMD_CODE_1017 = 1017;
    public static final int CMD_CODE_1018 = 1018;

    /**
     * Written with an underscore, unlike TransportKeys.APP_ID and PreferenceKeys.APP_ID_KEY, so
     * these names are not interchangeable.
     */
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_METHOD = "method";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_PUSH_CHANNEL = "sg_push_channel";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_RECORD_SDK_VERSION = "record_sdk_version";
    public static final String KEY_WITH_INITIALIZE = "with_initialize";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_MESSAGE_KEY = "message_key";
    public static final String KEY_SEND_TIMES = "send_times";
    public static final String KEY_DATA = "data";
    public static final String KEY_PAYLOAD = "payload";
    /**
     * Has no underscore, unlike PreferenceKeys.CLIENT_ID_KEY.
     */
    public static final String KEY_CLIENT_ID = "clientid";
    public static final String KEY_MSG = "msg";
    public static final String KEY_URL = "url";
    public static final String KEY_CLEARABLE = "clearable";

    /**
     * Fields declared in an interface are implicitly public static final and nested interfaces are
     * implicitly static, so the written modifiers add nothing.
     */
    public interface TransportKeys {
        public static final String APP_ID = "appid";
        public static final String MODEL = "model";
        public static final String COMMAND = "command";
        public static final String TASK_ID = "taskId";
        public static final String HTTP = "http";
        public static final String TCP = "tcp";
        public static final String VERSION = "1";

        public static interface ModuleActions {
            public static final String PUSH_CORE = "push_core";
            public static final String COMMLOG_START = "commlog_start";
            public static final String COMMLOG_STOP = "commlog_stop";
            /**
             * The values use the errolog spelling, matching PreferenceKeys.ERROLOG_UPLOAD_FLAG,
             * even though these constant names read ERRLOG.
             */
            public static final String ERRLOG_START = "errolog_start";
            public static final String ERRLOG_STOP = "errolog_stop";
            public static final String REPORT_START = "report_start";
            public static final String REPORT_STOP = "report_stop";
            public static final String ACTIVE_START = "active_start";
            public static final String ACTIVE_STOP = "active_stop";
            public static final String NET_DETECT = "net_detect";
        }

        public static interface SchedulerSettings {
            public static final String START = "start";
            public static final String STOP = "stop";
            /**
             * 3 * 60 * 1000 is 180,000 ms, three minutes, and INTERVAL_LONG is 300,000 ms, five
             * minutes; both products fit in int before widening to long.
             */
            public static final long INTERVAL_SHORT = 3 * 60 * 1000;
            public static final long INTERVAL_LONG = 5 * 60 * 1000;
            public static final int DEFAULT_LIMIT = 200;
            public static final String MAP_SDK_STATE = "map_sdk_state";
            public static final String COLLECT_MAP_LBS = "collect_map_lbs";
        }
    }
}
