/*
 * Sends a played game to the server as a "history" entry and broadcasts that the recently played
 * list changed once the server confirms it. The upload runs only when the context is an
 * RxLifecycle LifecycleProvider; otherwise the call does nothing. The request is bound to the
 * DESTROY event, so it ends with the activity.
 */
package com.evrovan.yhgamebox.network;

import android.content.Context;

import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.utils.BroadcastUtils;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

public class GameHistoryUploader {
    private static final String TAG = "UploadGameHistory";

    public static void upload(final Context context, String gameStr) {
        if (context != null && context instanceof LifecycleProvider) {
            LifecycleTransformer event = ((LifecycleProvider) context).bindUntilEvent(ActivityEvent.DESTROY);
            GameApiClient.getInstance().collectGames(event, "history", gameStr, new NetworkSubscriber<DataInfo<Boolean>>() {

                @Override
                public void onNext(DataInfo<Boolean> boolDataInfo) {
                    handleResult(boolDataInfo);
                }

                @Override
                public void onError(Throwable e) {
                }

                public void handleResult(DataInfo<Boolean> boolDataInfo) {
                    // The broadcast needs both code 10000 and a true payload; any other reply, and
                    // any error, is silently ignored.
                    if (boolDataInfo != null && 10000 == boolDataInfo.getCode() && boolDataInfo.getDatas()) {
                        BroadcastUtils.sendRecentPlayedChanged(context);
                    }
                }

            });
        }
    }
}
