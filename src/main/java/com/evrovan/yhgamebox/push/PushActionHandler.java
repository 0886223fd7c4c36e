/*
 * Turns push data into navigation inside the app. handlePushPayload parses a JSON payload into a
 * NewPushAction and passes it to dispatchPushAction. That method switches on the page type, opens
 * the matching screen or web page through GameNavigationUtils with PUSH_SOURCE as the origin tag,
 * and then acknowledges the message id to the server. markPushMessageRead works on its own: it
 * takes the message id from an intent extra, marks that message read in DbManager and broadcasts
 * that the red-dot indicator should go away.
 */
package com.evrovan.yhgamebox.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.utils.BroadcastUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class PushActionHandler {

    /**
     * This is passed as the source argument on every navigation call below, so the opened screens
     * can tell that a push started them.
     */
    public static final String PUSH_SOURCE = "PUSH";
    private static final String LOG_TAG = PushActionHandler.class.getCanonicalName();
    private static final int TYPE_GAME_DETAIL = 1;//游戏详情页
    private static final int TYPE_PACKAGE_DETAIL = 2;//礼包详情页
    private static final int TYPE_URL = 3;//网页
    private static final int TYPE_ACTIVITY = 4;//活动界面
    private static final int TYPE_STRATEGY = 5;//攻略页
    private static final int TYPE_HOME = 6;//首页
    private static final int TYPE_MY_GAMES = 7;//我的游戏

    public static void markPushMessageRead(Context context, Intent intent, String from) {
        TextUtils.isEmpty(from);
        // Intents without the message-id extra come from outside the push flow, and nothing is
        // changed for them.
        if (intent == null || !intent.hasExtra("intent_key_push_message_id")) {
            return;
        }
        String msgId = intent.getStringExtra("intent_key_push_message_id");
        // An empty id neither touches the database nor sends the broadcast.
        if (!TextUtils.isEmpty(msgId)) {
            DbManager.getInstance().setMsgReadByMsgId(msgId);
            BroadcastUtils.sendRedNodeDisappear(context);
        }
    }

    public static void handlePushPayload(Context context, String payload) {
        Gson gson = new Gson();
        // Gson returns null for a null or empty payload, which is handled below. Malformed JSON
        // throws JsonSyntaxException, which is not caught here and reaches the caller.
        NewPushAction newPushAction = gson.fromJson(payload, NewPushAction.class);
        if (newPushAction == null) {
            return;
        }
        dispatchPushAction(context, newPushAction);
    }

    //dispatch a pushAction to point to specific page
    public static void dispatchPushAction(final Context context, NewPushAction newPushAction) {
        // A page type that matches no case opens nothing, but the message is still acknowledged
        // below.
        switch (newPushAction.getPageType()) {
            case TYPE_GAME_DETAIL:
                GameNavigationUtils.openGameByIdForPlay(PUSH_SOURCE, context, newPushAction.getDataId());
                break;
            case TYPE_PACKAGE_DETAIL:
                GameNavigationUtils.openWebGameById(PUSH_SOURCE, context, newPushAction.getDataId());
                break;
            case TYPE_URL:
                GameNavigationUtils.openWebPage(PUSH_SOURCE, context, newPushAction.getUrl());
                break;
            case TYPE_ACTIVITY:
                String activityUrl = buildActivityUrl(newPushAction.getDataId());
                // Returning here, as in the strategy case, also skips the acknowledgement at the
                // end of the method.
                if (TextUtils.isEmpty(activityUrl)) {
                    return;
                }
                GameNavigationUtils.openWebPage(PUSH_SOURCE, context, activityUrl);
                break;
            case TYPE_STRATEGY:
                String strategyUrl = buildStrategyUrl(newPushAction.getDataId(), newPushAction.getStrategyGame());
                if (TextUtils.isEmpty(strategyUrl)) {
                    return;
                }
                GameNavigationUtils.openWebPage(PUSH_SOURCE, context, strategyUrl);
                break;
            case TYPE_HOME:
                GameNavigationUtils.openMainActivity(PUSH_SOURCE, context);
                break;
            // Type 7 opens the message list screen.
            case TYPE_MY_GAMES:
                GameNavigationUtils.openMsgList(PUSH_SOURCE, context);
                break;
        }
        // The acknowledgement is fire-and-forget. Both callbacks are empty, so a failed
        // acknowledgement is neither retried nor reported.
        GameApiClient.getInstance().ackPushMessage(newPushAction.getId(), new NetworkSubscriber<DataInfo<Object>>() {
            @Override
            public void onNext(DataInfo<Object> objectDataInfo) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Returns null unless id and strategyGame's id are both non-empty. Example: id "12", game id
     * "34" gives "...detail?id=12&gid=34&name=<name>&attribute=strategy&alias=<alias>", with name
     * and alias URL-encoded.
     */
    private static String buildStrategyUrl(String id, StrategyGame strategyGame) {
        if (!(TextUtils.isEmpty(id) || strategyGame == null || TextUtils.isEmpty(strategyGame.getId()))) {
            return "https://h5.example/h5game/wap2/box/detail" + "?id=" + id
                    + "&gid=" + strategyGame.getId() + "&name=" + Uri.encode(strategyGame.getName())
                    + "&attribute=strategy" + "&alias=" + Uri.encode(strategyGame.getAlias());
        }
        return null;
    }

    /**
     * Returns null for a null or empty id. Otherwise the id is added unencoded, so "88" gives
     * "...#/active?activeid=88".
     */
    private static String buildActivityUrl(String activityId) {
        if (!TextUtils.isEmpty(activityId)) {
            return "https://h5.example/h5game/wap/app/index.html#/active?activeid=" + activityId;
        }
        return null;
    }

}
