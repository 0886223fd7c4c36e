/*
 * Runs one HttpClient request with retries in doInBackground, storing the outcome in fields that
 * onPostExecute later reads to call the ResponseListener. The status code doubles as an outcome
 * marker: the real HTTP status on success, -3 or -4 when the response or its entity is missing,
 * and -13, -14 or -15 with a message when the last attempt threw.
 */
package com.evrovan.pay.sdk.net.request;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.evrovan.pay.sdk.net.async.task.AsyncTaskBase;
import com.evrovan.pay.sdk.http.ResponseListener;

/**
 * AsyncTask + RetryHandler方式的Http请求
 *
 */
public class RequestTask extends AsyncTaskBase<Object,Object,Object>{
    private AbstractHttpClient client = null;
    private HttpContext context = null;
    private ResponseListener callback = null;
    private HttpRequestBase request = null;
    private int requestCode = 0;

    private HttpResponse response;
    private HttpEntity entity;
    private int statusCode;
    private String responseBody;
    private String errorMessage;
    private int retryCount;
    private boolean running;
    private RetryHandler retryHandler;

    public RequestTask(AbstractHttpClient client, HttpContext context, ResponseListener callback, HttpRequestBase request, int requestCode) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.requestCode = requestCode;
        this.callback = callback;
        this.retryHandler = new RetryHandler();
    }

    @Override
    protected Object doInBackground(Object... params) {
        running = true;
        Log.v("TAG", "httprequest-url--"+request.getURI().toString() );
        // Each pass counts one attempt. A thrown exception asks RetryHandler whether to go again,
        // and it sleeps one second before saying yes. The loop ends on success, on a missing
        // response or entity, or when a retry is refused.
        while (running) {
            retryCount++;
            try {
                response = client.execute(request, context);
                if (response == null) {
                    statusCode = -3;
                    return 0;
                }
                entity = response.getEntity();
                if (entity == null) {
                    statusCode = -4;
                    return 0;
                }
                statusCode = response.getStatusLine().getStatusCode();
                // Reads the whole body as a string, using utf-8 only when the entity declares no
                // charset.
                responseBody = EntityUtils.toString(entity, "utf-8");
                running = false;
                return 0;
            } catch (ConnectTimeoutException cte) {
                cte.printStackTrace();
                running = retryHandler.retryRequest(cte, retryCount, context);
                statusCode = -15;
                errorMessage = "服务器请求超时";
            } catch (ClientProtocolException cpe) {
                cpe.printStackTrace();
                running = retryHandler.retryRequest(cpe, retryCount, context);
                statusCode = -14;
                errorMessage = "客户端协议异常";
            } catch (IOException ioe) {
                ioe.printStackTrace();
                running = retryHandler.retryRequest(ioe, retryCount, context);
                statusCode = -13;
                errorMessage = "请求错误";
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Any positive status, 404 or 500 included, counts as a reply and its body is passed on.
        // Codes of -10 and below carry errorMessage, while -3, -4 and 0 pass null.
        if (statusCode <= 0) {
            // 请求失败，异常时附带错误信息
            if (statusCode <= -10) {
                callback.onResponse(statusCode,errorMessage);
            } else {
                callback.onResponse(statusCode,null);
            }
        } else {
            // 请求成功，返回响应内容
            callback.onResponse(statusCode,responseBody);
        }
        super.onPostExecute(result);
    }
}
