package com.evrovan.udp.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evrovan.mobile.android.tools.location.LocationHelper;
import com.evrovan.udp.push.config.AppInfo2;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.packet.BindMessage;
import com.evrovan.udp.push.packet.PushMessage;
import com.evrovan.udp.push.storage2.AssistPrefs;
import com.evrovan.udp.push.statistics.ActiveStatistics;
import com.evrovan.udp.push.statistics.LbsStatistics;
import com.evrovan.udp.push.util.PushLog;
import com.evrovan.udp.push.util.PushPrefs;
import com.evrovan.udp.push.util.PushSdkUtil;
import com.evrovan.udp.push.util.DeviceUtil;
import com.evrovan.udp.push.statistics.NetDetectionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushSDK {

    public enum METHOD {
        METHOD_BIND, // 应用在客户端发送绑定命令
        METHOD_UNBIND, // 应用在客户端发送解绑命令
        METHOD_ACTIVE, // 应用在客户端激活
        METHOD_INACTIVE, // 应用在客户端失活
        METHOD_START, // 启动/重启/连接长连接
        METHOD_SEND_MSG_TO_SERVER, // 给服务器发送消息
        METHOD_TEMP
    }

    public enum COMMAND {
        LBS_START, LBS_STOP
    }

    // 每5分钟重新检查一次服务
    private static int alarmIntervalMs = 1000 * 60 * 5;

    private static PushSDK instance;

    private Context context;

    private ConnectionManager connectionManager;

    private HashMap<String, String> params;

    private long lastBroadcastTime = 0;

    private static final int MIN_BROADCAST_GAP_MS = 20; // 最小的广播发送间隔

    private LbsStatistics statisticsManager;

    private static final int MSG_SEND_BROADCAST = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SEND_BROADCAST:
                    if (lastBroadcastTime + MIN_BROADCAST_GAP_MS < System
                            .currentTimeMillis()) {
                        lastBroadcastTime = System.currentTimeMillis();
                        Intent intent = (Intent) msg.obj;
                        context.sendBroadcast(intent);
                    } else {
                        android.os.Message newMsg = new android.os.Message();
                        newMsg.what = MSG_SEND_BROADCAST;
                        newMsg.obj = msg.obj;
                        handler.sendMessageDelayed(
                                newMsg,
                                lastBroadcastTime + MIN_BROADCAST_GAP_MS
                                        - System.currentTimeMillis());
                    }
                    break;
                default:
                    break;
            }

        };
    };

    private PushSDK(Context context) {
        PushLog.log("TAG", "PushSDK new,context:"+context);
        this.context = context;
        connectionManager = ConnectionManager.getInstance(context);
        params = new HashMap<String, String>();
        lastBroadcastTime = System.currentTimeMillis();
        statisticsManager = LbsStatistics.getInstance();
        statisticsManager.init(context);
    }

    public static PushSDK getInstance(Context context) {
        PushLog.log("TAG", "PushSDK getInstantce 1:"+instance);
        if (instance == null) {
            instance = new PushSDK(context);
        }
        return instance;
    }

    /**
     * 
     * @return true：正常启动，false：本组件将终结
     */
    public boolean init() {
        PushLog.log("TAG", "PushSDK init===");
        if (PushSdkUtil.shouldYieldToOtherService(context)) {
            connectionManager.disconnect();
            return false;
        }
        scheduleRestart(alarmIntervalMs);
        return true;
    }

    /**
     * 
     * @param intent
     * @return true：正常启动，false：本组件将终结
     */
    public boolean handleIntent(Intent intent) {
        if (PushSdkUtil.shouldYieldToOtherService(context)) {
            connectionManager.disconnect();
            return false;
        }
        if (intent == null) {
            intent = new Intent("com.evrovan.pushservice.action.RESTART_PUSH");
        }
        boolean isStartConnect = intent.getBooleanExtra("direct_connect", false);
        if (checkDirectConnect(intent)) {

            connectionManager.startConnect(isStartConnect);
            return dispatchIntent(intent);
        } else {
            boolean result = true;
            return result;
        }
    }

    /**
     * 对于直接联结的请求（Service驻留）进行检查，根据重要程度决定是否要断开
     * 
     * @param intent
     * @return true：不用断开，false：需要断开
     */
    private boolean checkDirectConnect(Intent intent) {
        boolean result = true;
        if (intent == null) {
            result = false;
        } else {
            String action = intent.getAction();
            if ("com.evrovan.pushservice.action.METHOD".equals(action)) {
                String method = intent.getStringExtra("method");
                if ("start_push".equals(method)) {
                    boolean directConnect = intent.getBooleanExtra(
                            "direct_connect", false);
                    String packageName = intent
                            .getStringExtra("package");
                    if(!directConnect){//正常的启动Intent，不是直接从Service外部连接的启动，那么合法，通过检查
                        result = true;
                    } else if (context != null
                            && context.getPackageName().equals(packageName)) {
                        result = true;
                    } else {
                        result = false;
                        PushLog.log(context, PushLog.format(2,
                                "PushSDK.doBusinessBefore()-direct-cut!"));
                    }
                }
            }
        }
        return result;
    }

    // 周期性重启
    public void scheduleRestart(int delay) {
        if (context == null) {
            return;
        }
        cancelRestart();
        Intent serviceIntent = new Intent("com.evrovan.pushservice.action.RESTART_PUSH");
        serviceIntent.setClass(context, PushService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                serviceIntent, 0);
        AlarmManager alarmManager = ((AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE));
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), delay, pendingIntent);
    }

    private void cancelRestart() {
        if (context == null) {
            return;
        }
        Intent serviceIntent = new Intent("com.evrovan.pushservice.action.RESTART_PUSH");
        serviceIntent.setClass(context, PushService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                serviceIntent, 0);
        AlarmManager alarmManager = ((AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE));
        alarmManager.cancel(pendingIntent);
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * 消息上报
     */
    private void reportPingStat(final PushMessage msg, final String statInfo) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    StringBuffer params = new StringBuffer(
                            "http://stats.example/pushsdk.gif?").append("&clientid="
                            + msg.getClientId()).append("&msgid=" + msg.getMessageId());
                    params.append(statInfo);
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            params.toString()).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    conn.getResponseCode();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 当前消息处理
     * 
     * @param message
     */
    public void dealMessage(PushMessage message) {
        if (message == null) {
            return;
        }
        try {
            // 上报服务器已收到消息
            connectionManager.sendSessionInfo(message.getMessageId());
            // save message ID in preferences
            AssistPrefs.getInstance(context).setLastMsgId(message.getMessageId());

            // 解析message信息；
            String appId = message.getAppId();// 应用ID
            String pushType = message.getPushType();// 推送消息的类型
            String sendTimes = message.getSendTimes();

            String packageName = null;
            if (isDirectMessage(pushType, appId)) {
                dealCommand(message);
                return;
            } else { // 一般消息
                if (pushType == null || pushType.isEmpty()) {
                    return;
                }
                packageName = params.get(appId);
                if (packageName == null || packageName.isEmpty()) {
                    packageName = PushSdkUtil.findPackageByAppId(appId,
                            context);
                }
                if (packageName == null || packageName.isEmpty()) {
                    return;
                }
            }

            // 1 消息类型兼容处理，若发送次数为1，则SDK版本为3.9以前的也显示
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            float sdkVersion = 0;
            if (ai != null && ai.metaData != null) {
                sdkVersion = ai.metaData.getFloat("SdkVersion");
            }
            if (!"1".equals(sendTimes) && sdkVersion < 3.9) {
                return;
            }

            // 2 处理消息
            if ("0".equals(pushType)) { // 透传消息
                PushLog.log(context, PushLog.format(2,
                        "PushSDK.dealMessage()-receive payload!"));
                String payLoad = message.getPayload();
                if (payLoad == null || payLoad.isEmpty()) {
                    return;
                }

                Intent intent = new Intent(
                        "com.evrovan.pushservice.action.message.RECEIVE");
                intent.putExtra("payload", payLoad);
                intent.putExtra("app_id", appId);
                intent.putExtra("message_id",
                        message.getMessageId());
                intent.putExtra("send_times", sendTimes);
                sendToApp(packageName, intent);

            } else if ("1".equals(pushType)) { // 通知消息
                PushLog.log(context, PushLog.format(2,
                        "PushSDK.dealMessage()-receive common!"));
                Intent intent = new Intent(
                        "com.evrovan.pushservice.action.notification.SHOW");
                intent.setPackage(packageName);
                intent.putExtra("push_service_package",
                        context.getPackageName());
                intent.putExtra("push_service_name",
                        PushService.class.getName());
                intent.putExtra("data",
                        message.getData());
                intent.putExtra("app_id", appId);
                intent.putExtra("message_id",
                        message.getMessageId());
                intent.putExtra("payload",
                        message.getPayload());
                intent.putExtra("send_times", sendTimes);
                intent.putExtra("message_key",
                        message.getMessageKey());
                sendToApp(packageName, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理绑定消息
     * 
     * @param message
     */
    public void dealBind(BindMessage message) {
        if (message == null) {
            return;
        }
        try {
            String receivedClientId = message.getClientId();
            String msg = message.getMsg();
            String appId = "" + message.getAppId();
            String receivedPackageName = params.get(appId);
            if (receivedPackageName == null || receivedPackageName.isEmpty()) {
                receivedPackageName = PushSdkUtil.findPackageByAppId(
                        appId, context);
            }
            if (receivedPackageName == null || receivedPackageName.isEmpty()) {
                return;
            }
            // 记录该应用已绑定
            SharedPreferences prefs = PushPrefs.getPrefs(context,
                    "push_service_setting_bind");
            String version = DeviceUtil.getAppVersion(context);
            prefs.edit()
                    .putBoolean(
                            receivedPackageName
                                    + version, true).commit();

            // 通知应用绑定结果
            Intent intent = new Intent(
                    "com.evrovan.pushservice.action.bind.RECEIVE");
            intent.setPackage(receivedPackageName);
            intent.putExtra("clientid",
                    receivedClientId);
            intent.putExtra("msg", msg);
            sendToApp(receivedPackageName, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyPushState(Object[] data) {
        if (data == null) {
            return;
        }
        if (data.length <= 0) {
            return;
        }
        try {
            Intent intent = null;
            int state = (Integer)data[0];
            switch (state) {
            case 0:
                intent = new Intent("com.evrovan.pushservice.action.pushstate.unconn");
                break;
            case 1:
                intent = new Intent("com.evrovan.pushservice.action.pushstate.conn");
                break;
            }
            sendToApp(null, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理直接跟Push通信的消息
     * 
     * @param message
     */
    private void dealCommand(PushMessage message) {
        if (message == null) {
            return;
        }
        try {
            String model = "";
            String command = "";
            String taskId = "";
            int appId = -1;
            JSONObject jsonObj = new JSONObject(message.getPayload());
            if (jsonObj.has("model")) {
                model = jsonObj.getString("model")
                        .trim();
            }
            if (jsonObj.has("command")) {
                command = jsonObj.getString("command")
                        .trim();
            }
            if (jsonObj.has("appid")) {
                appId = jsonObj.getInt("appid");
            }
            JSONArray arrayHttp = null;
            if (jsonObj.has("http")) {
                arrayHttp = jsonObj.getJSONArray("http");
            }
            JSONArray arrayTcp = null;
            if (jsonObj.has("tcp")) {
                arrayTcp = jsonObj.getJSONArray("tcp");
            }
            if (jsonObj.has("taskId")) {
                taskId = jsonObj.getString("taskId");
            }

            if ("push_core".equals(model)) {
                if ("commlog_start".equals(command)) {
                    PushPrefs.setCommlogUploadFlag(context, true);
                } else if ("commlog_stop"
                        .equals(command)) {
                    PushPrefs.setCommlogUploadFlag(context, false);
                } else if ("errolog_start"
                        .equals(command)) {
                    PushPrefs.setErrologUploadFlag(context, true);
                } else if ("errolog_stop".equals(
                        command)) {
                    PushPrefs.setErrologUploadFlag(context, false);
                } else if ("active_start".equals(
                        command)) {
                    ActiveStatistics.getInstance(context).start();
                } else if ("active_stop".equals(
                        command)) {
                    ActiveStatistics.getInstance(context).stop(true);
                }else if ("net_detect".equals(
                        command)) {
                    NetDetectionManager.getInstance().init(context, arrayHttp, arrayTcp, taskId);
                    NetDetectionManager.getInstance().start();
                }
            } else if ("collect_map_lbs".equals(model)) {
                if (appId != AppInfo2.getInstance().getAppId()) {
                    return;
                }
                if (LocationHelper.queryLocation(context) == null) {
                    return;
                }
                if ("start".equals(command)) {
                    statisticsManager.start();
                } else if ("stop".equals(command)) {
                    statisticsManager.stop(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分发广播，交个service处理
     */
    public boolean dispatchIntent(Intent intent) {
        boolean result = true;
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if ("com.evrovan.pushservice.action.METHOD".equals(action)) {
            String method = intent.getStringExtra("method");
            if ("start_push".equals(method)) {
                handleMethod(intent, METHOD.METHOD_START);
            } else if ("stop_push".equals(method)) {
                result = false;
            } else if ("bind_push".equals(method)) {
                handleMethod(intent, METHOD.METHOD_BIND);
            } else if ("activity".equals(method)) {
                handleMethod(intent, METHOD.METHOD_ACTIVE);
            } else if ("in_activity".equals(method)) {
                handleMethod(intent, METHOD.METHOD_INACTIVE);
            } else if ("unbind_push".equals(method)) {
                handleMethod(intent, METHOD.METHOD_UNBIND);
            } else if ("send_msg_to_server".equals(
                    method)) {
                handleMethod(intent, METHOD.METHOD_SEND_MSG_TO_SERVER);
            } else if ("temp".equals(method)) {
                handleMethod(intent, METHOD.METHOD_TEMP);
            }else if ("connectivity_change".equals(method)) {
                result = true;
            }
        } else if ("com.evrovan.pushservice.action.RESTART_PUSH".equals(action)) {
            restartPush();
        } else if ("com.evrovan.pushservice.action.notification.CLICK_ACK".equals(action)) {
            handleClickAck(intent);
        } else if ("com.evrovan.pushservice.action.payload.CLICK_ACK".equals(action)) {
            handleClickAck(intent);
        } else if ("com.evrovan.pushservice.action.COMMAND".equals(action)) {
            String command = intent.getStringExtra("command");
            if ("lbs_start".equals(command)) {
                handleCommand(intent, COMMAND.LBS_START);
            } else if ("lbs_stop".equals(command)) {
                handleCommand(intent, COMMAND.LBS_STOP);
            }
        }
        return result;
    }

    /**
     * 处理客户端返回的PUSH消息点击确认(已读)信息
     * 
     * @param intent
     */
    private boolean handleClickAck(Intent intent) {
        if (intent == null) {
            return false;
        }
        String appId = intent.getStringExtra("app_id");
        String messageId = intent.getStringExtra("message_id");
        connectionManager.sendClientInfo(Long.parseLong(appId), messageId);
        return true;
    }

    /**
     * 已登录则重新发ping消息；未登录则尝试重新登录
     */
    private boolean restartPush() {
        if (connectionManager.isLogined()) {
            connectionManager.sendPing();
            return true;
        } else { // 如果未登录，尝试进行重连动作
            try {
                String packageName = context.getPackageName();
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA);
                if (ai == null || ai.metaData == null) {
                    return false;
                }

                String appId = "" + ai.metaData.getInt("appid", 0);
                String appKey = ai.metaData.getString("appkey");

                if (!params.containsKey(appId)) {
                    params.put(appId, packageName);
                }

                String deviceId = DeviceUtil.getUdid(context);
                if (deviceId == null || deviceId.isEmpty()) {
                    return false;
                }
                if (deviceId.startsWith("SOUGOU")) {
                    connectionManager.queueLogin(deviceId,
                            DeviceUtil.getDeviceId(context),
                            Long.parseLong(appId), appKey);
                } else {
                    connectionManager.queueLogin(deviceId, null,
                            Long.parseLong(appId), appKey);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 处理各种方法调用
     * 
     * @param intent
     * @return
     */
    private boolean handleMethod(Intent intent, METHOD method) {

        if (intent == null) {
            return false;
        }
        String appId = intent
                .getStringExtra("app_id");
        String appKey = intent
                .getStringExtra("app_key");
        String appVersion = intent
                .getStringExtra("app_version");
        String receivedPackageName = intent
                .getStringExtra("package");
        String sdkVersion = intent
                .getStringExtra("sdk_version");
        if (sdkVersion == null || sdkVersion.isEmpty()) {
            sdkVersion = "" + (intent.getIntExtra("sdk_version", 0));
        }
        String recordSdkVersion = intent
                .getStringExtra("record_sdk_version");

        switch (method) {
        case METHOD_ACTIVE: // 激活应用
            connectionManager.sendActive(Long.parseLong(appId), appKey,
                    receivedPackageName);
            break;
        case METHOD_INACTIVE: // 使应用失活
            connectionManager.sendInactive(Long.parseLong(appId), appKey,
                    receivedPackageName);
            break;
        case METHOD_BIND: {
            SharedPreferences prefsForBind = PushPrefs.getPrefs(context,
                    "push_service_setting_bind");
            SharedPreferences prefsForPush = PushPrefs.getPrefs(context,
                    "push_service_setting");
            boolean hasBind = prefsForBind.getBoolean(
                    receivedPackageName + appVersion, false);
            String clientId = prefsForPush.getString("client_id", "");
            // 已绑定且SDK版本未变化时，只返回已有的clientId，不重新绑定
            if (hasBind && !TextUtils.isEmpty(clientId)
                    && (TextUtils.isEmpty(recordSdkVersion) || sdkVersion
                            .equals(recordSdkVersion))) {
                Intent bindReceivedIntent = new Intent(
                        "com.evrovan.pushservice.action.bind.RECEIVE");
                bindReceivedIntent.putExtra("clientid", clientId);
                sendToApp(receivedPackageName, bindReceivedIntent);
            } else {
                String channelId = intent
                        .getStringExtra("sg_push_channel");
                connectionManager.sendNotification(Long.parseLong(appId), appVersion,
                        "" + sdkVersion, receivedPackageName, channelId,
                        appKey);
            }
            break;
        }
        case METHOD_UNBIND: // 解绑
            connectionManager.sendFeedback(Long.parseLong(appId), appKey,
                    receivedPackageName);
            // clear bind key
            PushPrefs.getPrefs(context, "push_service_setting_bind").edit()
                    .remove(receivedPackageName).commit();
            break;
        case METHOD_START: // login;
            String receivedAppId = appId;
            if (!params.containsKey(appId)) {
                params.put(receivedAppId, receivedPackageName);
            }
            String deviceId = DeviceUtil.getUdid(context);
            if (deviceId == null || deviceId.isEmpty()) {
                return false;
            }
            // 只有本包名注册的应用才发起登录
            if (!context.getPackageName().equals(params.get(receivedAppId))) {
                return true;
            }
            if (deviceId.startsWith("SOUGOU")) {
                connectionManager.queueLogin(deviceId,
                        DeviceUtil.getDeviceId(context),
                        Long.parseLong(receivedAppId), appKey);
            } else {
                connectionManager.queueLogin(deviceId, null,
                        Long.parseLong(receivedAppId), appKey);
            }
            break;
        case METHOD_SEND_MSG_TO_SERVER:
            String data = intent.getStringExtra("data");
            connectionManager.sendKeyValue(Integer.valueOf(appId), data);
            break;
        case METHOD_TEMP:
            PushLog.log("TAG", PushLog.buildDebugInfo(context));
            break;
        default:
            break;
        }
        return true;
    }

    private void handleCommand(Intent intent, COMMAND command) {
        switch (command) {
        case LBS_START:
            statisticsManager.start();
            break;
        case LBS_STOP:
            statisticsManager.stop(true);
            break;
        default:
            break;
        }
    }

    private void sendToApp(String packageName, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 12) {
            intent.setFlags(32);
        }
        try {
            if (TextUtils.isEmpty(packageName)) {
                throw new Exception();
            } else {
                ComponentName cn = new ComponentName(packageName,
                        SGPushMessageService.class.getName());
                context.getPackageManager().getServiceInfo(cn,
                        PackageManager.GET_META_DATA);
                intent.setClassName(packageName,
                        SGPushMessageService.class.getName());
                context.startService(intent);
            }
        } catch (Exception e) {
            // 目标应用没有消息服务时改为广播
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            Message.obtain(handler, MSG_SEND_BROADCAST, intent).sendToTarget();
        }
    }

    /**
     * 判断是不是直接消息的条件的封装
     * 
     * @param pushType
     *            推送消息类型
     * @param appId
     *            应用ID
     * @return true：是，false：不是
     */
    private boolean isDirectMessage(String pushType, String appId) {
        return "1".equals(appId) && "0".equals(pushType);
    }
}
