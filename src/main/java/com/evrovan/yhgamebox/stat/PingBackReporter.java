/*
 * Builds tracking requests for app, game, payment, gift and UI events and fires them as HTTP GETs
 * at a fixed pingback endpoint. Each public report method collects its event-specific key/value
 * pairs in a fresh list and hands it to send or sendWithTime, and both lead to sendRequest.
 * sendRequest calls buildUrl, which appends shared device, account and network fields, and then
 * issues the request through the shared OkHttp client, asynchronously unless sync is asked for.
 * uploadCachedEvents replays play-time records stored in the local database through the same path
 * and deletes each row once its report is queued. The single instance keeps no mutable state of
 * its own.
 */
package com.evrovan.yhgamebox.stat;

import android.os.Build;
import android.text.TextUtils;

import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.config.SettingsPrefs;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.Gift;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.MobileIdUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PingBackReporter {
    public static final String REFER_TYPE_INTENT_KEY = "pingback_refer_type_intent_key";

    @SuppressWarnings("unused")
    public static final String PUSH_MSG_KEY = "push_push_msg";
    @SuppressWarnings("unused")
    public static final String PUSH_EVENT_REMIND = "push_event_remind";

    /**
     * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
     */
    public static final long EVENT_TIMEOUT_MS = 3 * 60 * 1000;
    public static final String PLAY_GAME_EVENT = "playgame";
    /**
     * Key in a cached event's content whose value is read as the end time in epoch milliseconds
     * when play time is replayed.
     */
    public static final String UPDATE_TIME_KEY = "updatetime";
    public static final String GAME_ID_KEY = "gameid";
    public static final String GAME_NAME_KEY = "gamename";
    private static final String PINGBACK_URL = "http://pb.pingback.example/pv.gif";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static PingBackReporter instance = new PingBackReporter();

    private PingBackReporter() {
    }

    public static PingBackReporter getInstance() {
        return instance;
    }

    /**
     * 充值成功 eventtype=paySucess
     */
    @SuppressWarnings("unused")
    public void reportPaySuccess(String gameId, String gameName, String costMoney,
                                 String productName, String payType) {

        List<QueryParam> paraList = new ArrayList<>();
        paraList.add(new QueryParam("eventtype", "paySucess"));
        paraList.add(new QueryParam("gameid", gameId));
        paraList.add(new QueryParam("gamename", gameName));
        paraList.add(new QueryParam("costmoney", costMoney));
        paraList.add(new QueryParam("productName", productName));
        paraList.add(new QueryParam("payType", payType));

        send(paraList, false);
    }

    /**
     * 充值失败 eventtype=payFail
     */
    @SuppressWarnings("unused")
    public void reportPayFail(String gameId, String gameName, String costMoney,
                              String productName, String reason, String payType) {

        List<QueryParam> paraList = new ArrayList<>();
        paraList.add(new QueryParam("eventtype", "payFail"));
        paraList.add(new QueryParam("gameid", gameId));
        paraList.add(new QueryParam("gamename", gameName));
        paraList.add(new QueryParam("costmoney", costMoney));
        paraList.add(new QueryParam("productName", productName));
        paraList.add(new QueryParam("reason", reason));
        paraList.add(new QueryParam("payType", payType));

        send(paraList, false);
    }

    /**
     * 拉起支付 eventtype=pullPay
     */

    @SuppressWarnings("unused")
    public void reportPullPay(String gameId, String costMoney, String productName) {

        List<QueryParam> paraList = new ArrayList<>();
        paraList.add(new QueryParam("eventtype", "pullPay"));
        paraList.add(new QueryParam("gameid", gameId));
        paraList.add(new QueryParam("costmoney", costMoney));
        paraList.add(new QueryParam("productName", productName));

        send(paraList, false);
    }

    /**
     * 打开APP
     */
    public void reportOpenApp() {
        List<QueryParam> paraList = new ArrayList<>();
        paraList.add(new QueryParam("eventtype", "openapp"));
        send(paraList, false);
    }

    /**
     * APP存活 eventtype=appalive
     */
    @SuppressWarnings("unused")
    public void reportAppAlive(final boolean sync) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "appalive"));

        send(para, sync);
    }

    /**
     * APP使用时间 eventtype=app_used
     */
    @SuppressWarnings("unused")
    public void reportAppUsed(final String time, final boolean sync) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "app_used"));
        // The "" + prefix turns a null argument into the text null instead of failing; the other
        // report methods rely on the same conversion.
        para.add(new QueryParam("app_used_time", "" + time));
        send(para, sync);
    }

    /**
     * 游戏使用时间
     */
    @SuppressWarnings("unused")
    public void reportPlayGame(String game_name, String gameid, String timeStr) {
        List<QueryParam> paraList = new ArrayList<>();
        paraList.add(new QueryParam("eventtype", "playgame"));
        paraList.add(new QueryParam("game_played_time", "" + timeStr));
        paraList.add(new QueryParam("gamename", "" + game_name));
        paraList.add(new QueryParam("gameid", "" + gameid));

        send(paraList, false);
    }

    /**
     * 游戏使用时间,带有具体时间参数
     */
    @SuppressWarnings("unused")
    public void reportPlayGameWithTime(String game_name, String gameid, String str, long time) {
        // Sends the same fields as reportPlayGame, but the given epoch-millisecond time replaces
        // the current clock in reqid, so a replayed event keeps an id derived from when it
        // happened.
        List<QueryParam> paraList = new ArrayList<>();
        paraList.add(new QueryParam("eventtype", "playgame"));
        paraList.add(new QueryParam("game_played_time", "" + str));
        paraList.add(new QueryParam("gamename", "" + game_name));
        paraList.add(new QueryParam("gameid", "" + gameid));
        sendWithTime(paraList, false, time);
    }

    /**
     * 打开游戏
     */
    @SuppressWarnings("unused")
    public void reportOpenGame(String game_name, String from) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "opengame"));
        para.add(new QueryParam("gamename", "" + game_name));
        para.add(new QueryParam("from", "" + from));

        send(para, false);
    }

    /**
     * 事件上报
     */
    @SuppressWarnings("unused")
    public void reportEvent(String eventtype) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "" + eventtype));

        send(para, false);
    }

    @SuppressWarnings("unused")
    public void reportTabClick(String eventtype, String tabname) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "" + eventtype));
        para.add(new QueryParam("tabname", "" + tabname));

        send(para, false);
    }

    @SuppressWarnings("unused")
    public void reportSearch(String eventtype, String key) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "" + eventtype));
        para.add(new QueryParam("keyword", "" + key));

        send(para, false);
    }

    @SuppressWarnings("unused")
    public void reportResult(String eventtype, String para_) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "" + eventtype));
        para.add(new QueryParam("result", "" + para_));

        send(para, false);
    }

    @SuppressWarnings("unused")
    public void reportGameEvent(String eventtype, GameInfo game) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "" + eventtype));
        // With a null game only the event type is sent, and the game fields are left out rather
        // than sent empty.
        if (game != null) {
            para.add(new QueryParam("gameid", "" + game.getId()));
            para.add(new QueryParam("gamename", "" + game.getName()));
            para.add(new QueryParam("gameurl", "" + game.getGameUrl()));
            para.add(new QueryParam("gametype", "" + game.getTypeKey()));
        }

        send(para, false);
    }

    @SuppressWarnings("unused")
    public void reportGiftEvent(String eventtype, Gift gift) {
        List<QueryParam> para = new ArrayList<>();
        para.add(new QueryParam("eventtype", "" + eventtype));
        if (gift != null) {
            para.add(new QueryParam("gameid", "" + gift.getGameId()));
            para.add(new QueryParam("gameurl", "" + gift.getGameUrl()));
            para.add(new QueryParam("giftid", "" + gift.getGiftId()));
            para.add(new QueryParam("giftkey", "" + gift.getGiftKey()));
        }

        send(para, false);
    }

    private void sendWithTime(List<QueryParam> params, boolean sync, long time) {
        sendRequest(params, sync, null, time);
    }


    private void send(List<QueryParam> params, boolean sync) {
        // The value -1 tells buildUrl to stamp reqid with the current clock.
        sendRequest(params, sync, null, -1);
    }

    /**
     * Every caller here passes a null callback, so the default one below is always used. If the
     * shared client is null, the event is dropped without any error.
     */
    private void sendRequest(List<QueryParam> params, boolean sync, Callback callback, long time) {
        String url = buildUrl(PINGBACK_URL, params, time);
        OkHttpClient okHttpClient = GameApiClient.getInstance().getOkHttpClient();

        if (okHttpClient != null) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            if (sync) {
                try {
                    // Blocks the calling thread until the response arrives, and closing the
                    // response frees the connection for reuse. Network failures are only logged.
                    okHttpClient.newCall(request).execute().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (callback == null) {
                    // The default callback only logs failures and closes responses, so pooled
                    // connections are not held open.
                    callback = new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                            throws IOException {
                            response.close();
                        }
                    };
                }
                okHttpClient.newCall(request).enqueue(callback);
            }
        }
    }


    /**
     * Appends the caller's pairs plus the common fields to baseUrl as a query string. It adds
     * these entries to paraList itself, so the caller's list grows. A null list or an empty base
     * URL comes back unchanged.
     */
    private static String buildUrl(String baseUrl, List<QueryParam> paraList, long time) {
        if (paraList == null || TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }

        StringBuilder builder;
        // A base already ending in ? gets & next. The fixed endpoint ends in .gif, so the result
        // reads like pv.gif?eventtype=openapp&...&ip=...
        if (baseUrl.endsWith("?")) {
            builder = new StringBuilder("&");
        } else {
            builder = new StringBuilder("?");
        }
        paraList.add(new QueryParam("uigs_productid", "galaxy_gouzai_game_app"));

        Date date = new Date();
        // A twelve-digit local timestamp with minute resolution, sent next to the raw epoch
        // milliseconds in uigs_t.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");

        paraList.add(new QueryParam("uigs_t", date.getTime() + ""));
        paraList.add(new QueryParam("uigs_tm", format.format(date)));

        paraList.add(new QueryParam("os", "android"));

        // reqid is the mobile id with a millisecond time appended: the current clock for live
        // events, or the caller's time when one is given.
        if (time == -1)
            paraList.add(new QueryParam("reqid", MobileIdUtils.getMobileId() + System.currentTimeMillis()));
        else
            paraList.add(new QueryParam("reqid", MobileIdUtils.getMobileId() + time));

        paraList.add(new QueryParam("channel", AppConstants.getChannel()));
        paraList.add(new QueryParam("appid", MobileIdUtils.getMobileId()));
        paraList.add(new QueryParam("version", "2.2.4"));

        paraList.add(new QueryParam("is_new_user", SettingsPrefs.getNewUserStatus() + ""));

        paraList.add(new QueryParam("single_game_id", ""));
        paraList.add(new QueryParam("phone_version", Build.VERSION.SDK_INT + ""));
        paraList.add(new QueryParam("net_stat", NetStatusReceiver.networkType + ""));

        paraList.add(new QueryParam("push_client_id", AppConstants.lastTopic + ""));

        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            String loginType = account.getLoginType();
            String loginTypeStr = "guest";
            // Login codes 1 to 4 map to four named login labels, and any other value, including
            // null, keeps guest. Without an account, none of the three account fields is sent.
            if (String.valueOf(1).equals(loginType))
                loginTypeStr = "qq";
            else if (String.valueOf(3).equals(loginType))
                loginTypeStr = "weixin";
            else if (String.valueOf(2).equals(loginType))
                loginTypeStr = "weibo";
            else if (String.valueOf(4).equals(loginType))
                loginTypeStr = "tel";

            paraList.add(new QueryParam("logintype", loginTypeStr));
            paraList.add(new QueryParam("openid", account.getOpenid() + ""));
            paraList.add(new QueryParam("gouzaiId", account.getGouzaiId() + ""));
        }

        // A null address becomes the text null through the string concatenation.
        String ip = FileUtils.getHostIpAddress(true);
        paraList.add(new QueryParam("ip", ip + ""));
        // Each pair's text comes from its toString and is followed by &. The last separator is
        // then removed.
        for (QueryParam param : paraList) {
            builder.append(param.toString());
            builder.append("&");
        }
        if (paraList.size() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return baseUrl + builder.toString();
    }

    /**
     * 补报本地缓存的游戏时长事件，上报后从数据库删除
     */
    public void uploadCachedEvents() {
        // The callback receives every stored event. Rows with empty content are skipped and stay
        // in the database.
        DbManager.getInstance().getAllEvents(new DbManager.Callback() {
            @Override
            public void onOK(Object obj) {
                if (obj != null && obj instanceof List) {
                    List<PingBackEvent> eventList = (List<PingBackEvent>) obj;

                    for (int i = 0; i < eventList.size(); i++) {
                        PingBackEvent data = eventList.get(i);
                        String intentString = data.getContent();
                        if (!TextUtils.isEmpty(intentString)) {
                            Map<String, String> extraMap = ApkInstaller.parseToMap(intentString);
                            String gameId = extraMap.get(GAME_ID_KEY);
                            String gameName = extraMap.get(GAME_NAME_KEY);
                            // Duration is the end time minus the row's timestamp, in whole seconds
                            // by integer division. For example, end 1,000,000 and start 880,500
                            // give 119500 ms, which is sent as 119. A missing or non-numeric
                            // update time makes parseLong throw, which ends the loop before later
                            // rows.
                            long endTime = Long.parseLong(extraMap.get(UPDATE_TIME_KEY));
                            long startTime = data.getTimestamp().getTime();
                            reportPlayGameWithTime(gameName, gameId, "" + (endTime - startTime) / 1000, startTime);
                            // The row is deleted right after the report is queued asynchronously,
                            // so it is removed whether or not the request later succeeds, and even
                            // when no client was available.
                            DbManager.getInstance().deleteEvent(data);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

}
