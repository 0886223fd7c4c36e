/*
 * Keeps one process-wide TCP push session. It decides when a connection attempt may go ahead,
 * caches server lists fetched over HTTP, connects, logs in, and then drains queued outgoing
 * packets. Connection callbacks and HTTP results are posted as handler messages, so every state
 * change they cause runs on the handler's looper thread. The session moves through processState:
 * none, isConnecting, Connected, isLogining, Logined. A login packet waits in pendingLogins until
 * Connected, and every other packet waits in pendingPackets until Logined. startConnect also
 * triggers usage, LBS and log reports, and refreshes a dynamic limits config stored in LimitPrefs,
 * whose values it then reads to rate-limit later connection attempts.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrovan.udp.httprequest.core.HttpCallback;
import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.params.HttpHeaders;
import com.evrovan.udp.httprequest.params.HttpResponse2;
import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.config.AppInfo2;
import com.evrovan.udp.push.config.PushConstants;
import com.evrovan.udp.push.packet.ActivePacket;
import com.evrovan.udp.push.packet.BindMessage;
import com.evrovan.udp.push.packet.ClientInfoPacket;
import com.evrovan.udp.push.packet.HostsConfig;
import com.evrovan.udp.push.packet.KeyValuePacket;
import com.evrovan.udp.push.packet.LoginPacket;
import com.evrovan.udp.push.packet.NotifyPacket;
import com.evrovan.udp.push.packet.Packet;
import com.evrovan.udp.push.packet.PushMessage;
import com.evrovan.udp.push.packet.PushResponse;
import com.evrovan.udp.push.packet.ReportPacket;
import com.evrovan.udp.push.packet.ServerAddress;
import com.evrovan.udp.push.packet.ServerSpeed;
import com.evrovan.udp.push.packet.SessionPacket;
import com.evrovan.udp.push.parser.MessageParser;
import com.evrovan.udp.push.request.RequestSender;
import com.evrovan.udp.push.statistics.ActiveStatistics;
import com.evrovan.udp.push.statistics.LbsStatistics;
import com.evrovan.udp.push.storage2.AssistPrefs;
import com.evrovan.udp.push.storage2.HostPrefs;
import com.evrovan.udp.push.storage2.LimitPrefs;
import com.evrovan.udp.push.storage2.TrafficManager;
import com.evrovan.udp.push.util.Decryptor;
import com.evrovan.udp.push.util.DeviceUtil;
import com.evrovan.udp.push.util.NetworkUtil2;
import com.evrovan.udp.push.util.PushLog;
import com.evrovan.udp.push.util.PushPrefs;
import com.evrovan.udp.push.util.PushSdkUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage TCP connection for SDK
 */
public class ConnectionManager {

    private final static String TAG = ConnectionManager.class.getSimpleName();

    /**
     * Message codes for the handler. Each connection or HTTP callback posts one of these, so its
     * result is handled on the handler's thread and not on the caller's.
     */
    private static final int MSG_RECEIVE_DATA = 1;
    private static final int MSG_GET_SERVER = 2;
    private static final int MSG_LBS_REPORT = 3;
    private static final int MSG_CONNECT_SUCCESS = 4;
    private static final int MSG_CONNECT_FAILED = 5;
    private static final int MSG_LOG_REPORT = 6;
    private static final int MSG_DYNAMIC_CONFIG = 7;

    /**
     * Millisecond durations. ONE_WEEK_MS is 7 * 24 * 3600000 = 604800000, which still fits in an
     * int. It is the bound used throughout to reject deadlines that lie implausibly far in the
     * future.
     */
    private static final int ONE_MINUTE_MS = 60000;
    private static final int TEN_MINUTES_MS = 600000;
    private static final int HALF_HOUR_MS = 1800000;
    private static final int ONE_HOUR_MS = 3600000;
    private static final int ONE_DAY_MS = 24 * ONE_HOUR_MS;
    private static final int ONE_WEEK_MS = 7 * ONE_DAY_MS;

    /**
     * Server response codes are compared as strings against this value.
     */
    private static final String CODE_OK = "200";

    /**
     * Lazily created singleton. It keeps the Context passed on the first getInstance call.
     */
    private static ConnectionManager instance;
    private Context context;
    private Connection connection;

    /**
     * Session states in the order a successful attempt passes through them. disconnect and a
     * failed server-list fetch send the state back to none.
     */
    private enum Process {
        none, isConnecting, Connected, isLogining, Logined
    }

    /**
     * startConnect starts a new attempt only while this is none. Any other value means an attempt
     * or a session is already in progress.
     */
    private Process processState;
    /**
     * Outgoing packets waiting for a logged-in session. enqueuePacket drops the oldest entry once
     * the size passes 200, so the list holds at most 201 packets. It is also emptied on a 1018
     * failure.
     */
    private LinkedList<Packet> pendingPackets;
    /**
     * Holds at most one login packet, because queueLogin adds one only when the list is empty.
     */
    private LinkedList<LoginPacket> pendingLogins;
    /**
     * Lets a heartbeat timeout or a network change force a disconnect only once. A successful
     * login sets it back to true.
     */
    private boolean needReconnect = true;
    /**
     * Device description built in the constructor and sent as the user-agent on every HTTP request
     * made here.
     */
    private String deviceInfo = null;
    /**
     * Time of the last received frame of any type. The value 0 means nothing has arrived yet,
     * which turns off the heartbeat-timeout check in startConnect.
     */
    private long lastHeartTime = 0;
    /**
     * Expected heartbeat period, 300000 ms by default. A successful login may replace it with the
     * server's heartbeat in seconds times 1000. startConnect treats 1.5 times this value as the
     * timeout, which is 450000 ms by default.
     */
    private int heartInterval = ONE_MINUTE_MS * 5;
    /**
     * Read from preferences in startConnect and replaced by the value returned on login. It is
     * sent in the error-log and LBS reports.
     */
    private String clientId;

    /**
     * Drops every queued message of the seven codes, so those callbacks are never processed. HTTP
     * requests that are still running can post new messages afterwards.
     */
    public void removeAllMessages() {
        if (handler != null) {
            handler.removeMessages(MSG_CONNECT_FAILED);
            handler.removeMessages(MSG_CONNECT_SUCCESS);
            handler.removeMessages(MSG_GET_SERVER);
            handler.removeMessages(MSG_RECEIVE_DATA);
            handler.removeMessages(MSG_LBS_REPORT);
            handler.removeMessages(MSG_LOG_REPORT);
            handler.removeMessages(MSG_DYNAMIC_CONFIG);
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first called getInstance. All callback-driven state changes below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
            // Server-list reply. Each check below throws into the catch on failure. The catch puts
            // processState back to none, because connectToServer had set it to isConnecting, and
            // without the reset startConnect could never retry.
            case MSG_GET_SERVER:
                int statusCode = msg.arg1;
                String serverInfoEntity = (String) msg.obj;
                try {
                    // arg1 carries the HTTP status passed by the request callback.
                    if (statusCode != 200) {
                        PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handler.getPushServer()_!=SUCC!"));
                        throw new Exception();
                    }
                    if (serverInfoEntity == null) {
                        PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handler.getPushServer()_entity_server=null!"));
                        throw new Exception();
                    }
                    PushResponse response = MessageParser.parseResponse(serverInfoEntity);
                    if (response == null || !CODE_OK.equals(response.getCode())) {
                        PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handler.getPushServer()_messageCode_error!"));
                        throw new Exception();
                    }
                    HostsConfig hostsConfig = MessageParser.parseConfig(response.getData());
                    if (hostsConfig == null || hostsConfig.getServers() == null || hostsConfig.getServers().length == 0) {
                        PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handler.getPushServer()_array_error!"));
                        throw new Exception();
                    }
                    // The cached hosts are replaced as a whole by the new list.
                    HostPrefs.getInstance(context).clear();
                    HostPrefs.getInstance(context).saveHosts(hostsConfig.getServers());
                    // The expiry is an offset in milliseconds added to the current time. For
                    // example, "3600000" makes the list valid for one hour. A value that does not
                    // parse throws into the catch, just like the other failures.
                    HostPrefs.getInstance(context).setNextTime(
                            (Long.parseLong(hostsConfig.getExpires()) + System.currentTimeMillis()) + "");
                    // start connection process
                    connectToServer(NetworkUtil2.getNetworkType(context), false);
                    // The logged success follows connectToServer. Because the hosts were just
                    // saved, hasValidServers now passes and a Connection is started.
                    PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handler.getPushServer()_succ!"));
                } catch (Exception e) {
                    processState = Process.none;
                    PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handler.getPushServer()_fail!"));
                }
                break;

            // LBS report reply. On success, the counters sent by reportLbsInfo are removed and the
            // next report is pushed out. On failure, the three-minute retry time that
            // reportLbsInfo set when sending stays in place.
            case MSG_LBS_REPORT:
                int reportStatus = msg.arg1;
                String serverReportEntity = (String) msg.obj;
                SharedPreferences nextReportPrefs = PushPrefs.getPrefs(context,
                        "push_service_setting");
                if (reportStatus == 200) {
                    PushResponse response = MessageParser.parseResponse(serverReportEntity);
                    if (response != null && CODE_OK.equals(response.getCode())) {
                        // In debug builds, the counters are broadcast joined by colons in a fixed
                        // order: collect sum, collect count, upload sum, upload count, exceed
                        // count.
                        if (PushConstants.debugEnabled) {
                            Intent intent = new Intent("com.push.map.report");
                            intent.putExtra("report", nextReportPrefs.getInt(
                                    "collect_data_sum", 0)
                                    + ":"
                                    + nextReportPrefs.getInt("collect_counter", 0)
                                    + ":"
                                    + nextReportPrefs.getInt("upload_data_sum", 0)
                                    + ":"
                                    + nextReportPrefs.getInt("upload_counter", 0)
                                    + ":"
                                    + nextReportPrefs.getInt("exceed_counter", 0)
                            );
                            context.sendBroadcast(intent);
                        }
                        // 300000 ms is five minutes. This replaces the three-minute retry time
                        // written when the request was sent.
                        nextReportPrefs.edit().putLong("next_lbs_report_time",
                                System.currentTimeMillis() + 300000L).commit();
                        // upload_data_by_3g is cleared along with the counters, even though
                        // reportLbsInfo does not send it.
                        SharedPreferences.Editor prefsEditor = nextReportPrefs.edit();
                        prefsEditor.remove("collect_data_sum");
                        prefsEditor.remove("collect_counter");
                        prefsEditor.remove("upload_data_sum");
                        prefsEditor.remove("upload_counter");
                        prefsEditor.remove("upload_data_by_3g");
                        prefsEditor.remove("exceed_counter");
                        prefsEditor.commit();
                    }
                } else {
                    PushLog.writeLog(context, PushLog.formatLog(1, TAG + "handler.sendLbsReportInfo()_fail!"));
                }
                break;

            // The log report's status is read, but no state depends on it. reportErrorLog already
            // set the next report time when it sent the request.
            case MSG_LOG_REPORT:
                int requestStatus = msg.arg1;
                break;

            // The TCP link is up. Moving to Connected lets flushLoginQueue send the login left by
            // queueLogin, if there is one.
            case MSG_CONNECT_SUCCESS:
                processState = Process.Connected;
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handler.connectSucceed!"));
                flushLoginQueue();
                break;

            // disconnect resets the state to none and drops the Connection, so a later
            // startConnect can try again. State 0 is then reported to PushSDK.
            case MSG_CONNECT_FAILED:
                disconnect();
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handler.connectfailed!"));
                PushSDK.getInstance(context).notifyPushState(new Integer[]{0});
                break;

            // Each frame starts with a 4-byte header, and only its last byte (index 3) selects the
            // handler: 14 for push messages, 20 for command results. For example, a 10-byte frame
            // leaves a 6-byte body.
            case MSG_RECEIVE_DATA:
                byte[] receiveData = (byte[]) msg.obj;
                byte[] datatype = new byte[4];
                byte[] data = new byte[receiveData.length - 4];
                System.arraycopy(receiveData, 0, datatype, 0, 4);
                System.arraycopy(receiveData, 4, data, 0, receiveData.length - 4);
                byte type = datatype[3];
                if (14 == type) {
                    handleMessageData(data);
                } else if (20 == type) {
                    handleResultData(data);
                }

                // Every received frame counts as a heartbeat, whatever its type. The time is
                // stored for the timeout check in startConnect, and the whole frame, header
                // included, is counted as TCP download traffic.
                PushLog.writeLog(context,
                        PushLog.formatLog(1, TAG + ".handler.updateHeartTime!"));
                lastHeartTime = System.currentTimeMillis();
                PushPrefs.setLastActiveTime(context, lastHeartTime);
                TrafficManager.getInstance(context).recordTcpDownload(receiveData);
                break;
            case MSG_DYNAMIC_CONFIG:
                handleDynamicConfig(msg);
                break;

            default:
                break;
            }
        }

    };

    /**
     * Private, so instances come only from getInstance. Both queues start empty and the state
     * starts at none.
     */
    private ConnectionManager(Context context) {
        this.context = context;
        processState = Process.none;
        pendingPackets = new LinkedList<Packet>();
        pendingLogins = new LinkedList<LoginPacket>();
        // With a null context, the user-agent is an empty string.
        if (context == null) {
            deviceInfo = "";
        } else {
            // Produces a string such as "Product: x, CPU_ABI: y, TAGS: z, ...". Note the missing
            // space before VERSION_CODES.BASE.
            deviceInfo = "Product: " + Build.PRODUCT;
            deviceInfo += (", CPU_ABI: " + Build.CPU_ABI);
            deviceInfo += (", TAGS: " + Build.TAGS);
            deviceInfo += (",VERSION_CODES.BASE:" + Build.VERSION_CODES.BASE);
            deviceInfo += (", MODEL: " + Build.MODEL);
            deviceInfo += (", SDK: " + Build.VERSION.SDK);
            deviceInfo += (", VERSION.RELEASE: " + Build.VERSION.RELEASE);
            deviceInfo += (", DEVICE: " + Build.DEVICE);
            deviceInfo += (", DISPLAY: " + Build.DISPLAY);
            deviceInfo += (", BRAND: " + Build.BRAND);
            deviceInfo += (", BOARD: " + Build.BOARD);
            deviceInfo += (", FINGERPRINT: " + Build.FINGERPRINT);
            deviceInfo += (", ID: " + Build.ID);
            deviceInfo += (", MANUFACTURER: " + Build.MANUFACTURER);
            deviceInfo += (", USER: " + Build.USER);
            PushLog.logDebug("TAG", deviceInfo);
        }
    }

    /**
     * Applies the limits returned by the config request. A non-200 HTTP status leaves the stored
     * limits unchanged. request_cycle is stored as an absolute deadline, and the other limits are
     * stored as sent.
     */
    private void handleDynamicConfig(Message msg) {
        int requestStatus = msg.arg1;
        String requestContent = (String) msg.obj;
        if (requestStatus != 200) {
            PushLog.writeLog(context, PushLog.formatLog(1, TAG + "handler.getDynamicConfig()_fail_http_error!"));
            return;

        }
        try {
            JSONObject responseJson = new JSONObject(requestContent);
            // A reply without a "code" key counts as success. Only an explicit non-200 code stops
            // processing.
            if (responseJson.has("code") && responseJson.getInt("code") != 200) {
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + "handler.getDynamicConfig()_code_err!"));
                return;
            }
            LimitPrefs prefs = LimitPrefs.getInstance(context);
            if (responseJson.has("request_cycle")) {
                // request_cycle is an offset in milliseconds from now. Without it, the next fetch
                // comes 86400000 ms (24 hours) later.
                prefs.setRequestCycle(System.currentTimeMillis() + responseJson.getLong("request_cycle"));
            } else {
                prefs.setRequestCycle(System.currentTimeMillis() + 24 * 3600 * 1000);
            }
            if (responseJson.has("sleep_cycle")) {
                // sleep_cycle arrives in minutes and is stored in milliseconds. For example, 30
                // becomes 1800000.
                prefs.setSleepCycle((long) (responseJson.getInt("sleep_cycle") * 60 * 1000));
            }
            if (responseJson.has("sleep_mobile_limit")) {
                prefs.setSleepMobileLimit(responseJson.getInt("sleep_mobile_limit"));
            }
            if (responseJson.has("sleep_wifi_limit")) {
                prefs.setSleepWifiLimit(responseJson.getInt("sleep_wifi_limit"));
            }
            if (responseJson.has("netflow_http_mobile_limit")) {
                prefs.setHttpMobileLimit(responseJson.getInt("netflow_http_mobile_limit"));
            }
            if (responseJson.has("netflow_http_wifi_limit")) {
                prefs.setHttpWifiLimit(responseJson.getInt("netflow_http_wifi_limit"));
            }
            if (responseJson.has("netflow_tcp_mobile_limit")) {
                prefs.setTcpMobileLimit(responseJson.getInt("netflow_tcp_mobile_limit"));
            }
            if (responseJson.has("netflow_tcp_wifi_limit")) {
                prefs.setTcpWifiLimit(responseJson.getInt("netflow_tcp_wifi_limit"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls still create one instance. Contexts passed on later
     * calls are ignored.
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    /**
     * Decides whether a connection attempt may start. It runs, in order: periodic reports, which
     * run whatever the connection state is; forced disconnects on heartbeat timeout or network
     * change; in-progress checks; the server-imposed backoff; the config refresh; and finally the
     * per-sleep-cycle attempt limits. isUserRequire skips the attempt limits.
     */
    public void startConnect(boolean isUserRequire) {
        try {
            // if net disable
            if (!isNetworkAvailable()) {
                // Only wifi and mobile count as usable. On anything else the current session is
                // closed and nothing else runs.
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".startConnect().netDisable_"));
                disconnect();
                return;
            }
            long nowTime = System.currentTimeMillis();

            String netType = NetworkUtil2.getNetworkType(context);
            SharedPreferences prefs = PushPrefs.getPrefs(context, "push_service_setting");
            // Defaults to an empty string until a login stores a client id.
            clientId = prefs.getString("client_id", "");

            long lastConnectTime = PushPrefs.getLastConnectTime(context);
            long nextConnectTime = PushPrefs.getNextConnectTime(context);
            long requestCycle = LimitPrefs.getInstance(context).getRequestCycle();
            long sleepCycle = LimitPrefs.getInstance(context).getSleepCycle();
            int sleepWifiLimit = LimitPrefs.getInstance(context).getSleepWifiLimit();
            int sleepMobileLimit = LimitPrefs.getInstance(context).getSleepMobileLimit();
            int connectWifiNums = PushPrefs.getWifiNums(context);
            int connectMobileNums = PushPrefs.getMobileNums(context);
            long lbsReportTime = prefs.getLong("next_lbs_report_time", 0);
            long errorLogReportTime = prefs.getLong("next_log_time", 0);
            String netTypeTemp = prefs.getString("last_net_type", "");

            // The first run schedules the LBS report five minutes ahead. Later runs report once
            // that time has passed, or when it lies more than a week ahead, which happens after
            // the clock is set back. For example, with now=0 and a stored time of 700000000,
            // 700000000 > 604800000, so the report is sent.
            if (PushPrefs.isMapSdkEnabled(context)) {
                if (lbsReportTime == 0) {
                    lbsReportTime = nowTime + 300000L;
                    prefs.edit().putLong("next_lbs_report_time",
                            lbsReportTime).commit();
                }
                if (nowTime > lbsReportTime || lbsReportTime > nowTime + ONE_WEEK_MS) {
                    reportLbsInfo();
                }
                LbsStatistics.getInstance().report();
            }
            if (PushPrefs.isActiveEnabled(context)) {
                ActiveStatistics.getInstance(context).report();
            }
            // send error logs
            if (PushPrefs.isErrologUploadFlag(context)
                    && (nowTime > errorLogReportTime || nowTime + ONE_WEEK_MS < errorLogReportTime)
                    && "wifi".equals(netType)) {
                // Error logs go only over wifi, and only when their next time has passed or lies
                // more than a week ahead. reportErrorLog then sets the next time one day out.
                PushLog.writeLog(context, PushLog.formatLog(2, TAG + ".startConnect().sendErrorLogInfo!"));
                reportErrorLog();
            }
            if (PushPrefs.isCommlogUploadFlag(context)
                    && (nowTime > PushPrefs.getCommlogUploadNextTime(context) || nowTime
                    + ONE_WEEK_MS < PushPrefs.getCommlogUploadNextTime(context))
                    && "wifi".equals(netType)) {
                // The log file upload uses the same wifi and time-window rules. uploadLogFile sets
                // its next time one day out, but only when the file exists.
                PushLog.writeLog(context, PushLog.formatLog(2, TAG + ".startConnect().sendErrorLogInfo!"));
                uploadLogFile();
            }
            // is heartTimeOut
            if (lastHeartTime != 0 &&
                    ((double) (nowTime - lastHeartTime)) > heartInterval * 1.5
                    && this.needReconnect) {
                // Heartbeat timeout. With the default interval, a gap over 450000 ms disconnects:
                // a last frame 480000 ms ago triggers it. Clearing needReconnect stops this from
                // firing again until a login succeeds.
                PushLog.writeLog(context, PushLog.formatLog(2, TAG + ".startConnect().heartTimeOut!"));
                disconnect();
                this.needReconnect = false;
            }
            // is netChanged
            if (!netType.equals(netTypeTemp) && this.needReconnect) {
                // The current network type differs from the one stored as last_net_type, which
                // connectToServer updates when its second argument is true. The session is dropped
                // so that it reconnects over the new network.
                PushLog.writeLog(context, PushLog.formatLog(2, TAG + ".startConnect().netChanged!"));
                disconnect();
                this.needReconnect = false;
            }
            // Both forced disconnects above reset the state to none, so they fall through to a new
            // attempt. Otherwise, an attempt or session in progress stops here.
            if (processState != Process.none) {
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".startConnect().processNotNone!!" + processState));
                return;
            }
            if (connection != null && connection.isAlive()) {
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".startConnect().isConnected!!"));
                return;
            }
            // Backoff set by a 1017 login failure. It is honoured only when the stored time lies
            // within the next 24 hours. With now=0, a value of 600000 waits, while 90000000 is
            // more than 86400000 ahead and is ignored.
            if (nowTime < nextConnectTime && nowTime + 24 * 3600 * 1000 > nextConnectTime) {
                PushLog.writeLog(context, PushLog.formatLog(1, "ConnManager.startConnect()_nowTime<nextConnectTime!!!"));
                return;
            }
            // Config is fetched when it was never fetched, when it has expired, or when the
            // deadline lies more than a week ahead. requestSdkConfig moves the deadline one hour
            // ahead at once, so calls in the meantime do not send the request again.
            if (requestCycle == 0
                    || nowTime > requestCycle
                    || nowTime + ONE_WEEK_MS < requestCycle) {
                requestSdkConfig();
            }
            // A user-requested connection skips the sleep-cycle attempt limits below.
            if (isUserRequire) {
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".startConnect().directConnect!"));
                connectToServer(netType, true);
                return;
            }
            // The clock went back past the last window start, so the window restarts at now.
            if (nowTime < lastConnectTime) {
                PushLog.writeLog(context, PushLog.formatLog(2, "ConnManager.startConnect()_changeTime!"));
                PushPrefs.setLastConnectTime(context, nowTime);
            }
            // A new sleep window has begun. For example, with sleepCycle 1800000 and the last
            // start at T, a call at T+1900000 opens a new window. The counter for the current
            // network type restarts at 1 and the other at 0.
            if (nowTime > lastConnectTime + sleepCycle) {
                PushPrefs.setLastConnectTime(context, nowTime);
                PushLog
                        .writeLog(context, PushLog.formatLog(2, "ConnManager." + "startConnect()_newSleepCycle!"));
                if ("wifi".equals(netType)) {
                    PushPrefs.setWifiNums(context, 1);
                    PushPrefs.setMobileNums(context, 0);
                } else {
                    PushPrefs.setWifiNums(context, 0);
                    PushPrefs.setMobileNums(context, 1);
                }
            } else {
                // 惰眠期内限制拨打连接次数
                if ("wifi".equals(netType)) {
                    // Attempts in the current window are counted before the limit check, so
                    // refused attempts count too. Values up to 1000 are incremented and higher
                    // ones are held at 1000. With sleepWifiLimit 5, the sixth attempt in a window
                    // returns without connecting.
                    int wifiConnectNums = connectWifiNums <= 1000 ? (connectWifiNums + 1) : 1000;
                    PushPrefs.setWifiNums(context, wifiConnectNums);
                    if (wifiConnectNums > sleepWifiLimit) {
                        PushLog.writeLog(context, PushLog.formatLog(0, "ConnManager." + "startConnect()_wifiConnectNum="
                                + wifiConnectNums));
                        return;
                    }
                } else {
                    // Any network type other than wifi is counted against the mobile limit.
                    // isNetworkAvailable lets only wifi and mobile get this far.
                    int mobileConnectNums = connectMobileNums <= 1000 ? (connectMobileNums + 1)
                            : 1000;
                    PushPrefs.setMobileNums(context, mobileConnectNums);
                    if (mobileConnectNums > sleepMobileLimit) {
                        PushLog.writeLog(context, PushLog.formatLog(0, "ConnManager."
                                + "startConnect()_mobileConnectNum=" + mobileConnectNums));
                        return;
                    }
                }
            }
            connectToServer(netType, true);
        } catch (Exception e) {
            PushLog.writeLog(context, PushLog.formatLog(0, TAG + ".startConnect()-" + PushLog.getStackTrace(e)));
            disconnect();
        }
    }

    /**
     * Resets the state to none, closes and forgets the Connection, and clears the connected flag.
     * Both packet queues are kept, so queued packets go out after the next login.
     */
    public void disconnect() {
        processState = Process.none;

        if (connection != null) {
            connection.disConnectToServer();
            connection = null;
        }
        PushPrefs.setConnected(context, false);
    }

    public boolean isLogined() {
        return processState == Process.Logined;
    }

    /**
     * Does nothing while a Connection object exists. disconnect must clear it first. The state is
     * set to isConnecting even when the only outcome is a server-list request.
     */
    private void connectToServer(String netType, boolean isNetChanged) {
        if (connection != null) {
            return;
        }
        processState = Process.isConnecting;
        if (isNetChanged) {
            PushPrefs.setLastNetType(context, NetworkUtil2.getNetworkType(context));
        }

        // Without a valid cached list, the server list is fetched. The MSG_GET_SERVER handler
        // saves it and calls this method again.
        if (!hasValidServers()) {
            // has no valid host
            requestServerList();
        } else {
            ServerAddress[] sortedServer = null;
            // A latency-sorted list for the current network type is preferred. If there is none, a
            // SpeedTestTask is started in the background to build one for later attempts, and this
            // attempt uses the unsorted hosts.
            if ("wifi".equals(netType)) {
                sortedServer = HostPrefs.getInstance(context).getSortedHosts(true);
                if (sortedServer == null || sortedServer.length == 0) {
                    new SpeedTestTask(true).execute();
                }
            } else if ("mobile".equals(netType)) {
                sortedServer = HostPrefs.getInstance(context).getSortedHosts(false);
                if (sortedServer == null || sortedServer.length == 0) {
                    new SpeedTestTask(false).execute();
                }
            }
            // Network types other than wifi and mobile also fall back to the unsorted cached list.
            if (sortedServer == null || sortedServer.length == 0) {
                sortedServer = HostPrefs.getInstance(context).getHosts();
            }
            startConnection(sortedServer);
        }
    }

    /**
     * Checks whether the stored server list is present and not expired
     */
    private boolean hasValidServers() {
        // An expiry time in the past, or more than 604800000 ms ahead, makes the whole list
        // invalid, as does an empty host list.
        if (Long.parseLong(HostPrefs.getInstance(context).getNextTime()) < System
                .currentTimeMillis()
                || Long.parseLong(HostPrefs.getInstance(context).getNextTime()) > System
                .currentTimeMillis() + ONE_WEEK_MS) {
            return false;
        }
        if (HostPrefs.getInstance(context).getHosts() == null
                || HostPrefs.getInstance(context).getHosts().length == 0) {
            return false;
        }
        return true;
    }

    /**
     * The listener is attached before start, so callbacks raised by the new Connection reach the
     * handler.
     */
    private void startConnection(ServerAddress[] hosts) {
        connection = new Connection(hosts, context);
        setConnectionListener();
        connection.start();
    }

    /**
     * Each callback only posts a handler message. Connection state is therefore changed on the
     * handler's thread, not on the thread that raises the callback.
     */
    private void setConnectionListener() {
        if (connection != null) {
            connection.setListener(new ConnectionListener() {

                @Override
                public void onConnected() {
                    handler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                }

                @Override
                public void onDisconnected() {
                    handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                }

                @Override
                public void onDataReceived(byte[] data) {
                    Message.obtain(handler, MSG_RECEIVE_DATA, data).sendToTarget();

                }

            });
        }
    }

    /**
     * Builds a login packet with fixed SDK version and login-type fields and the last message id
     * seen. If a login is already waiting, the new one is dropped. The flush sends it only once
     * the state is Connected.
     */
    public void queueLogin(String key, String deviceId, long nowTime, String salt) {
        LoginPacket loginPacket = new LoginPacket();
        loginPacket.setTime(nowTime);
        loginPacket.setKey(key);
        loginPacket.setDeviceId(deviceId);
        loginPacket.setSalt(salt);
        loginPacket.setSdkVersion("4.1");
        loginPacket.setLoginType("-2");
        loginPacket.setLastMsgId(AssistPrefs.getInstance(context).getLastMsgId());

        if (pendingLogins.isEmpty()) {
            pendingLogins.offer(loginPacket);
        }
        flushLoginQueue();
    }

    /**
     * Type 19 with no body, queued like other packets, so it is sent only while logged in.
     */
    public void sendLogout() {
        Packet logoutPacket = new Packet();
        logoutPacket.setType(19);
        enqueuePacket(logoutPacket);
    }

    /**
     * Duplicate suppression: the key joins every argument with "-", for example
     * "1000-dev-s-op-msg-7". A matching packet still in the queue makes this call return. After a
     * flush empties the queue, the same key can be queued again.
     */
    public void sendNotification(long nowTime, String deviceId, String salt, String ops,
                                 String message, String id) {
        // discard same packets
        if (pendingPackets != null) {
            for (Packet packet : pendingPackets) {
                if ((nowTime + "-" + deviceId + "-" + salt + "-" + ops + "-" + message + "-" + id)
                        .equals(packet.getKey())) {
                    return;
                }
            }
        }
        NotifyPacket notifyPacket = new NotifyPacket();
        notifyPacket.setDeviceId(deviceId);
        notifyPacket.setTime(nowTime);
        notifyPacket.setOps(ops);
        notifyPacket.setSalt(salt);
        notifyPacket.setMessage(message);
        String sigMsg = notifyPacket.getSignContent();
        JSONObject jsonObject;
        String decryptedMsg = null;
        try {
            jsonObject = new JSONObject(sigMsg);
            // The sign is whatever Decryptor.decrypt returns for the sign-content JSON and id. If
            // that JSON fails to parse, the sign is left null and the packet is still sent.
            decryptedMsg = Decryptor.decrypt(jsonObject, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyPacket.setSign(decryptedMsg);
        String originMsg = notifyPacket.getContent();
        Packet packet = new Packet();
        packet.setType(12);
        packet.setBody(originMsg);

        packet.setKey(nowTime + "-" + deviceId + "-" + salt + "-" + ops + "-" + message + "-" + id);
        enqueuePacket(packet);
    }

    /**
     * Same signing steps as sendActive, with deviceId as the key. The packet is sent as type 18.
     */
    public void sendFeedback(long nowTime, String deviceId, String mypId) {
        ActivePacket feedbackPacket = new ActivePacket();
        feedbackPacket.setTime(nowTime);
        feedbackPacket.setMypId(mypId);
        String sigMsg = feedbackPacket.getSignContent();
        JSONObject jsonObject;
        String decryptedMsg = null;
        try {
            jsonObject = new JSONObject(sigMsg);
            decryptedMsg = Decryptor.decrypt(jsonObject, deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        feedbackPacket.setSign(decryptedMsg);
        String originMsg = feedbackPacket.getContent();
        Packet packet = new Packet();
        packet.setType(18);
        packet.setBody(originMsg);
        enqueuePacket(packet);
    }

    /**
     * Signed with deviceId as the key and sent as type 13. In debug builds, the size is also
     * broadcast.
     */
    public void sendActive(long nowTime, String deviceId, String mypId) {
        ActivePacket activePacket = new ActivePacket();
        activePacket.setTime(nowTime);
        activePacket.setMypId(mypId);
        String sigMsg = activePacket.getSignContent();
        JSONObject jsonObject;
        String decryptedMsg = null;
        try {
            jsonObject = new JSONObject(sigMsg);
            decryptedMsg = Decryptor.decrypt(jsonObject, deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activePacket.setSign(decryptedMsg);
        String originMsg = activePacket.getContent();
        Packet packet = new Packet();
        packet.setType(13);
        packet.setBody(originMsg);

        // The reported size adds the 4-byte frame header to the body's byte length. A 96-byte body
        // is reported as 100.
        sendLogBroadcast("Active : " + mypId + " : " + (4 + packet.getBody().getBytes().length));
        enqueuePacket(packet);
    }

    /**
     * Same as sendActive, but sent as type 17.
     */
    public void sendInactive(long nowTime, String deviceId, String mypId) {
        ActivePacket activePacket = new ActivePacket();
        activePacket.setTime(nowTime);
        activePacket.setMypId(mypId);
        String sigMsg = activePacket.getSignContent();
        JSONObject jsonObject;
        String decryptedMsg = null;
        try {
            jsonObject = new JSONObject(sigMsg);
            decryptedMsg = Decryptor.decrypt(jsonObject, deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activePacket.setSign(decryptedMsg);
        String originMsg = activePacket.getContent();
        Packet packet = new Packet();
        packet.setType(17);
        packet.setBody(originMsg);

        sendLogBroadcast("InActive : " + mypId + " : " + (4 + packet.getBody().getBytes().length));
        enqueuePacket(packet);
    }

    /**
     * Type 1 with no body. It goes through the queue, so no ping is sent before login.
     */
    public void sendPing() {
        Packet packet = new Packet();
        packet.setType(1);
        enqueuePacket(packet);
        PushLog.logDebug(TAG, "Send Ping Packet At: " + System.currentTimeMillis());
    }

    /**
     * Type 16. The body is not signed, unlike the activity packets.
     */
    public void sendClientInfo(long time, String hashedKey) {
        ClientInfoPacket cliInfoPacket = new ClientInfoPacket();
        cliInfoPacket.setTime(time);
        cliInfoPacket.setHashedKey(hashedKey);
        Packet packet = new Packet();
        packet.setType(16);
        packet.setBody(cliInfoPacket.getContent());
        enqueuePacket(packet);
    }

    /**
     * Type 15 carrying the session JSON.
     */
    public void sendSessionInfo(String mypId) {
        SessionPacket sessionPacket = new SessionPacket();
        sessionPacket.setMypId(mypId);
        Packet packet = new Packet();
        packet.setBody(sessionPacket.toJson());
        packet.setType(15);

        enqueuePacket(packet);
    }

    /**
     * Type 21 carrying a key/value JSON body.
     */
    public void sendKeyValue(int key, String value) {
        KeyValuePacket kvPacket = new KeyValuePacket();
        kvPacket.setKey(key);
        kvPacket.setValue(value);
        Packet packet = new Packet();
        packet.setType(21);
        packet.setBody(kvPacket.toJson());
        enqueuePacket(packet);
    }

    /**
     * When more than 200 packets are waiting, the oldest is discarded, and then a send is
     * attempted right away.
     */
    private void enqueuePacket(Packet packet) {
        if (pendingPackets.size() > 200) {
            pendingPackets.poll();
        }
        pendingPackets.offer(packet);
        flushPendingPackets();
    }

    // sends the queued login packet once the connection is established
    private void flushLoginQueue() {
        // Each guard returns silently and leaves the login queued. MSG_CONNECT_SUCCESS and the
        // default login-failure branch call this method again.
        if (!isNetworkAvailable()) {
            return;
        }
        if (processState != Process.Connected) {
            return;
        }
        if (pendingLogins.isEmpty()) {
            return;
        }
        if (connection == null || !connection.isAlive()) {
            return;
        }
        // The login is removed before sending, and network info is taken at send time, not when it
        // was queued.
        LoginPacket login_outPacket = pendingLogins.poll();
        String networkInfo = NetworkUtil2.getNetworkInfo(context);
        login_outPacket.setNetworkInfo(networkInfo);
        String siginMsg = login_outPacket.getSignContent();
        JSONObject jsonObject;
        String decrpytMsg = null;
        try {
            jsonObject = new JSONObject(siginMsg);
            // Signed with the login packet's own sign key. A JSON error is written to both logs,
            // and the login is sent with a null sign.
            decrpytMsg = Decryptor.decrypt(jsonObject, login_outPacket.getSignKey());
        } catch (JSONException e1) {
            String error = PushLog.getStackTrace(e1);
            PushLog.writeLog(context, TAG + ".checkLoginList()-jsonException:" + error);
            PushLog.writeErrorLog(context, TAG + ".checkLoginList()-jsonException:" + error);
            e1.printStackTrace();
        }
        login_outPacket.setSign(decrpytMsg);
        String originMsg = login_outPacket.getContent();
        Packet packet = new Packet();
        packet.setBody(originMsg);
        packet.setType(11);
        sendPacket(packet);
        // The type-20 result frame for this login later moves the state to Logined, or back to
        // Connected on failure.
        processState = Process.isLogining;
    }

    /**
     * Sends every waiting packet in FIFO order, but only in the Logined state with a live
     * connection. In any other case the queue is left as it is.
     */
    private void flushPendingPackets() {
        if (!isNetworkAvailable()) {
            return;
        }
        if (processState != Process.Logined) {
            return;
        }
        if (pendingPackets.isEmpty()) {
            return;
        }
        if (connection == null || !connection.isAlive()) {
            return;
        }
        while (true) {
            Packet packet = pendingPackets.poll();
            if (packet != null) {
                sendPacket(packet);
            } else {
                break;
            }
        }
        pendingPackets.clear();
    }

    /**
     * A packet is silently dropped if the connection is gone or dead when it is polled.
     */
    private synchronized void sendPacket(Packet packet) {
        if (connection != null && connection.isAlive()) {
            connection.sendPacket(packet);
        }
    }

    /**
     * Only the types "wifi" and "mobile" count as a usable network.
     */
    private boolean isNetworkAvailable() {
        String netType = NetworkUtil2.getNetworkType(context);
        PushLog.logDebug("TAG", "webType:" + netType);
        if ("wifi".equals(netType) || "mobile".equals(netType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes the body as UTF-8 and passes the parsed push message on. Any decode, parse or
     * dispatch exception closes the session.
     */
    private void handleMessageData(byte[] data) {
        if (data == null) {
            return;
        }
        String jsonData = "";
        try {
            jsonData = new String(data, "UTF-8");
            PushLog.writeLog(context, PushLog.formatLog(0, "handleMessage_" + jsonData));
            dispatchPush(MessageParser.parsePush(jsonData));
        } catch (Exception e) {
            PushLog.writeLog(context, PushLog.formatLog(0, TAG + ".handleMsg()."
                    + "Exception." + PushLog.getStackTrace(e)));
            e.printStackTrace();
            disconnect();
        }

    }

    /**
     * Receiving a push is also taken as proof of a working connection.
     */
    private void dispatchPush(PushMessage message) {
        PushSDK.getInstance(context).dealMessage(message);
        PushPrefs.setConnected(context, true);
    }

    /**
     * The result code is compared as text with "200", and the outcome is passed to handleResult
     * with the result's type. Any exception disconnects.
     */
    private void handleResultData(byte[] data) {
        if (data == null) {
            return;
        }
        String jsonResult = "";
        try {
            jsonResult = new String(data, "UTF-8");
            PushLog.writeLog(context, PushLog.formatLog(0, "handleResult_" + jsonResult));
            BindMessage result_in = MessageParser.parseInitResponse(jsonResult);
            if (result_in != null) {
                String successCode = "200";
                if (successCode.equals("" + result_in.getCode())) {
                    handleResult(true, result_in.getType(), result_in);
                } else {
                    handleResult(false, result_in.getType(), result_in);
                }
            }
        }  catch (Exception e) {
            PushLog.writeLog(context, PushLog.formatLog(0, TAG + ".handleResult()."
                    + "Exception." + PushLog.getStackTrace(e)));
            e.printStackTrace();
            disconnect();
        }

    }


    /**
     * Applies login and bind results. A successful login moves to Logined, re-arms needReconnect,
     * reports state 1, stores the client id, adopts the server heartbeat and flushes the queued
     * packets. A failed login returns to Connected, so a new login can go out over the same link.
     */
    private void handleResult(boolean isSuccess, String type, BindMessage resultPacket) {
        PushLog.logDebug("TAG", "result:" + type + " packet:" + resultPacket.toString());
        if (isSuccess) {
            if ("login".equals(type)) {
                processState = Process.Logined;
                needReconnect = true;
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handleResultDetail()." + "loginsucceed!"));
                PushPrefs.setConnected(context, true);
                PushSDK.getInstance(context).notifyPushState(new Integer[]{1});
                //store client id
                clientId = resultPacket.getClientId();
                PushPrefs.setClientId(context, clientId);
                String heartbeat = resultPacket.getHeartbeat();
                // "[0-9]*" also matches an empty string, so the isEmpty check is what rejects it.
                // For example, "240" sets a 240000 ms interval, which makes the startConnect
                // timeout 360000 ms, and is also passed to scheduleRestart.
                if (Pattern.compile("[0-9]*").matcher(heartbeat).matches() && !TextUtils.isEmpty(heartbeat) && Integer.parseInt(heartbeat) > 0) {
                    heartInterval = Integer.parseInt(heartbeat) * 1000;
                    PushSDK.getInstance(context).scheduleRestart(Integer.parseInt(heartbeat) * 1000);
                }
                // Packets queued before login are sent only from here onward.
                flushPendingPackets();
            } else if ("bind".equals(type)) {
                PushLog.writeLog(context, PushLog.formatLog(1, TAG + ".handleResultDetail()" + "_bindsucceed!"));
                // A successful bind is handed to PushSDK. Successful unbind results are ignored.
                PushSDK.getInstance(context).dealBind(resultPacket);
            } else if ("unbind".equals(type)) {
            }
        } else {
            if ("login".equals(type)) {
                processState = Process.Connected;
                PushLog.writeLog(context, PushLog.formatLog(0, TAG + ".handleResultDetail()." + "loginfailed!"));
                if (resultPacket == null) {
                    disconnect();
                    return;
                }
                PushLog.writeLog(context, PushLog.formatLog(0, TAG + ".handleResultDetail()" + "_loginfailed!-" + resultPacket.toString()));
                switch (resultPacket.getCode()) {
                    // 1017 carries a delay in minutes. "15" stores now+900000 as the next connect
                    // time and disconnects, and startConnect then waits for that time because it
                    // lies within 24 hours. A delay of 0, or one that is not a number, leaves the
                    // connection open.
                    case 1017: {
                        String delay = resultPacket.getDelay();
                        if (Pattern.compile("[0-9]+").matcher(delay).matches()) {
                            long delayMins = Long.parseLong(resultPacket.getDelay());
                            if (delayMins > 0) {
                                PushPrefs.setNextConnectTime(context, System.currentTimeMillis() + (delayMins) * 60 * 1000);
                                disconnect();
                            }
                        }
                    }
                    break;
                    // 1018 wipes the device id and push settings, empties both queues and
                    // disconnects, so nothing queued under the old identity is sent.
                    case 1018: {
                        DeviceUtil.clearUdid(context);
                        PushSdkUtil.clearPushSettings(context);
                        pendingPackets.clear();
                        pendingLogins.clear();
                        disconnect();
                    }
                    break;
                    // Any other failure code tries to send a waiting login.
                    default:
                        flushLoginQueue();
                        break;
                }
            } else if ("bind".equals(type)) {
                PushLog.writeLog(context, PushLog.formatLog(0, TAG + ".handleResultDetail()" + "_bindfailed!"));
                if (resultPacket == null) {
                    disconnect();
                    return;
                }
                PushLog.writeLog(context, PushLog.formatLog(0, TAG + ".handleResultDetail()" + "_bindfailed!-" + resultPacket.toString()));

                // For bind, only code 1018 leads to action, the same reset as for login.
                if (resultPacket.getCode() == 1018) {
                    DeviceUtil.clearUdid(context);
                    PushSdkUtil.clearPushSettings(context);
                    pendingPackets.clear();
                    pendingLogins.clear();
                    disconnect();
                }
            } else if ("unbind".equals(type)) {

            }
        }
    }

    /**
     * Asks the config service for the server list. deviceInfo goes as user-agent, with udid and
     * conn-type fields. The reply is posted as MSG_GET_SERVER.
     */
    private void requestServerList() {
        RequestSender sender = new RequestSender(context,
                "http://config.push.example/config/pushserver.do", 10,
                new HttpCallback() {

                    @Override
                    public void onResult(int statusCode, String content) {
                        Message.obtain(handler, MSG_GET_SERVER, statusCode, 0, content)
                                .sendToTarget();
                    }
                });
        sender.get("user-agent", deviceInfo);
        sender.post("udid", DeviceUtil.getUdid(context));
        sender.post("conn-type", "array");
        sender.execute();
    }

    /**
     * Uploads file_log.txt if it exists, with no result callback. The next upload time moves one
     * day ahead only when the file exists, so without it startConnect checks again on every wifi
     * call.
     */
    private void uploadLogFile() {
        File file = new File(context.getFilesDir(), "file_log.txt");
        if (!file.exists()) {
            return;
        }
        HttpRequest request = new HttpRequest(0, 11,
                "http://pull.push.example/report/push_operation.do", null);
        request.addFile("upload", file);
        request.execute();
        PushPrefs.setCommlogUploadNextTime(context, System.currentTimeMillis() + ONE_DAY_MS);
    }

    /**
     * Builds and sends the error report: udid, client id, log data, traffic statistics and the
     * receiver package list. The next report time is set one day ahead when the request is sent,
     * whatever its result.
     */
    private void reportErrorLog() {
        ReportPacket reportPacket = new ReportPacket();
        String udid = DeviceUtil.getUdid(context);
        if (TextUtils.isEmpty(udid) || !udid.startsWith("SOGOU")) {
            reportPacket.setUdid(udid);
        } else {
            reportPacket.setData(DeviceUtil.getDeviceId(context));
            reportPacket.setUdid(udid);
        }
        reportPacket.setClientId(clientId);
        reportPacket.setData(PushLog.getReportData(context));

        RequestSender sender = new RequestSender(context,
                "http://pull.push.example/report/log.do", 11,
                new HttpCallback() {

                    @Override
                    public void onResult(int statusCode, String content) {
                        Message.obtain(handler, MSG_LOG_REPORT, statusCode, 0, content)
                                .sendToTarget();
                    }
                });

        sender.get("user-agent", deviceInfo);
        sender.post("data", reportPacket.toJson());
        sender.post("netFlow", TrafficManager.getInstance(context).buildStatistics().toString());

        // add receivers
        String pushApps = PushSdkUtil.getReceiverPackages(context);
        // The receiver list is wrapped in a JSON object with encryptVersion "1.0" and is sent only
        // when it is not empty.
        if (!TextUtils.isEmpty(pushApps)) {
            JSONObject object = new JSONObject();
            try {
                object.put("encryptVersion", "1.0");
                object.put("data", pushApps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sender.post("pushApps", object.toString());
        }
        sender.execute();
        PushPrefs.setNextLogTime(context, System.currentTimeMillis() + ONE_DAY_MS);
    }

    /**
     * Sends the LBS counters with the device id, client id and app id. The next report is set
     * three minutes ahead at send time. The MSG_LBS_REPORT handler extends that to five minutes
     * and clears the counters on success.
     */
    private void reportLbsInfo() {
        SharedPreferences preferences = PushPrefs.getPrefs(context, "push_service_setting");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UUID", DeviceUtil.getUdid(context));
            jsonObject.put("clientId", clientId);
            jsonObject.put("appId", AppInfo2.getInstance().getAppId());
            jsonObject.put("collect_data_sum",
                    preferences.getInt("collect_data_sum", 0));
            jsonObject.put("collect_counter",
                    preferences.getInt("collect_counter", 0));
            jsonObject.put("upload_data_sum",
                    preferences.getInt("upload_data_sum", 0));
            jsonObject.put("upload_counter",
                    preferences.getInt("upload_counter", 0));
            jsonObject.put("exceed_counter",
                    preferences.getInt("exceed_counter", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest request = new HttpRequest(0, 11,
                "http://pull.push.example/report/consumption", new HttpCallback() {
            @Override
            public void onResult(int statusCode, String content) {
                Message.obtain(handler, MSG_LBS_REPORT, statusCode, 0, content).sendToTarget();
            }
        });
        HttpResponse2 params = request.getParams();
        request.getHeaders().add("user-agent", deviceInfo);
        params.put("data", jsonObject.toString());
        request.execute();
        preferences.edit()
                .putLong("next_lbs_report_time", System.currentTimeMillis() + 3 * ONE_MINUTE_MS)
                .commit();
    }

    private void requestSdkConfig() {
        // The one-hour deadline is written before the request goes out, so startConnect calls
        // during the request do not repeat it. handleDynamicConfig replaces it once a successful
        // reply arrives.
        LimitPrefs.getInstance(context).setRequestCycle(System.currentTimeMillis() + ONE_HOUR_MS);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("udid", DeviceUtil.getUdid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest request = new HttpRequest(0, 10,
                "http://config.push.example/config/sdk", new HttpCallback() {
            @Override
            public void onResult(int statusCode, String content) {
                Message.obtain(handler, MSG_DYNAMIC_CONFIG, statusCode, 0, content).sendToTarget();
            }
        });
        HttpHeaders headers = request.getHeaders();
        HttpResponse2 params = request.getParams();
        headers.add("user-agent", deviceInfo);
        params.put("data", jsonObject.toString());
        request.execute();
    }

    /**
     * Sends the text as a broadcast only when debug mode is on.
     */
    private void sendLogBroadcast(String log) {
        if (PushConstants.debugEnabled) {
            Intent intent = new Intent("com.push.log");
            intent.putExtra("log", log);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Measures the TCP connect time to each cached host and stores the hosts sorted by
     * ServerSpeed's natural order, under the wifi or mobile key given at construction.
     * connectToServer starts it when no sorted list exists yet.
     */
    class SpeedTestTask extends AsyncTask<Object, Object, Object> {
        private boolean isWifi;

        public SpeedTestTask(boolean isWifi) {
            this.isWifi = isWifi;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ServerAddress[] hosts = HostPrefs.getInstance(context).getHosts();
            if (hosts == null || hosts.length == 0) {
                return null;
            }
            ServerSpeed[] serverSpeeds = new ServerSpeed[hosts.length];
            for (int i = 0; i < hosts.length; i++) {
                String hostValue = hosts[i].getHost();
                // Ports are stored as strings. A port that does not parse throws out of the task
                // before anything is saved.
                int portValue = Integer.parseInt(hosts[i].getPort());
                long timeBegin = 0L;
                long timeEnd = 0L;
                Socket socket = null;
                try {
                    timeBegin = System.currentTimeMillis();
                    socket = new Socket();
                    // Each probe waits up to 10000 ms, and each socket is closed in the finally
                    // block, whatever the outcome.
                    socket.connect(new InetSocketAddress(hostValue, portValue), 10000);
                    timeEnd = System.currentTimeMillis();
                } catch (Exception e) {
                    // A failed probe is charged its elapsed time plus 10000 ms. A connection
                    // refused after 200 ms is recorded as 10200, which normally places it after
                    // hosts that connected.
                    timeEnd = System.currentTimeMillis() + 10000;
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                ServerSpeed speed = new ServerSpeed();
                speed.setHost(hosts[i].getHost());
                speed.setPort(hosts[i].getPort());
                speed.setTime(timeEnd - timeBegin);
                PushLog.writeLog(context, "itemHost:" + speed.getHost()
                        + ",itemPort:" + speed.getPort() + ",itemTime:"
                        + speed.getTime());
                serverSpeeds[i] = speed;
            }
            Arrays.sort(serverSpeeds);
            // The sorted result is stored by HostPrefs for later calls to connectToServer. The
            // current attempt has already fallen back to the unsorted list.
            HostPrefs.getInstance(context).saveSortedHosts(isWifi, serverSpeeds);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }
}
