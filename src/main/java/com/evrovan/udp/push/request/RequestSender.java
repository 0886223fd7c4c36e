/*
 * Queues GET, POST and file parameters on one HttpRequest and sends it only if TrafficManager
 * allows HTTP at that moment; otherwise the callback gets a failure code right away.
 */
package com.evrovan.udp.push.request;

import android.content.Context;

import com.evrovan.udp.httprequest.core.HttpCallback;
import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.push.storage2.TrafficManager;
import com.evrovan.udp.push.util.PushLog;

import java.io.File;

/**
 * Wraps a single HttpRequest. Parameters build up on it until execute sends it, unless
 * TrafficManager forbids HTTP.
 */
public class RequestSender {
    private static final String TAG = "a";
    private Context mContext;
    private HttpRequest mRequest = null;
    private HttpCallback mCallback=null;


    public RequestSender(Context context, String url, int type, HttpCallback callback) {
        this.mContext = context;
        mCallback=callback;
        mRequest = new HttpRequest(0, type, url, callback);
        // This only makes sure the TrafficManager singleton exists; the returned instance is not
        // kept.
        TrafficManager.getInstance(mContext);
    }


    public void post(String key, String data) {
        mRequest.addPostParam(key, data);
    }


    public void uploadFile(String key, File file) {
        mRequest.addFile(key, file);
    }


    public void get(String key, String data) {
        mRequest.addGetParam(key, data);
    }


    /**
     * The allowance is checked when sending, not when building. When HTTP is denied, the callback
     * gets 500 with null data and the queued parameters are never sent.
     */
    public void execute() {
        if (!TrafficManager.getInstance(mContext).isHttpAllowed()) {
            PushLog.writeLog(mContext, PushLog.format(1, TAG + ".execute().httpNetFlowDisable!"));
            if(mCallback != null) {
                mCallback.onResult(500,null);
            }
            return;
        }

        mRequest.execute();
    }


}
