/*
 * Runs the same attempt-and-retry loop as the asynchronous task, but on the caller's thread,
 * reporting straight to the ResponseListener once per execute. Success passes the HTTP status and
 * body. A missing response or entity passes -3 or -4 without retrying. Refused retries pass -13,
 * -14 or -15 with a message in place of the body.
 */
package com.evrovan.pay.sdk.net.request;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.evrovan.pay.sdk.http.ResponseListener;

/**
 * 在当前线程中执行Http请求，失败时按RetryHandler重试
 *
 */
public class SyncHttpRequest {
    private AbstractHttpClient client = null;
    private HttpContext context = null;
    private ResponseListener callback = null;
    private HttpRequestBase request = null;
    private int requestCode = 0;

    private HttpResponse response;
    private HttpEntity entity;
    private int statusCode;
    private String responseBody;
    private int retryCount;
    private boolean running;
    private RetryHandler retryHandler;

    public SyncHttpRequest(AbstractHttpClient client, HttpContext context, ResponseListener callback, HttpRequestBase request, int requestCode) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.requestCode = requestCode;
        this.callback = callback;
        this.retryHandler = new RetryHandler();
    }

    public void execute() {
        running = true;
        while (running) {
            // retryCount is a field and is not reset here, so calling execute again on the same
            // object continues the count and leaves fewer retries before RetryHandler's limit.
            retryCount++;
            try {
                response = client.execute(request, context);
                if (response == null) {
                    callback.onResponse(-3,null);//response是null
                    return;
                }
                entity = response.getEntity();
                if (entity == null) {
                    callback.onResponse(-4,null);//entity是null
                    return;
                }
                // These locals shadow the fields, which are written only on the failure paths and
                // read after the loop.
                int statusCode = response.getStatusLine().getStatusCode();
                String responseBody = EntityUtils.toString(entity, "utf-8");
                callback.onResponse(statusCode,responseBody);
                running = false;
                return;
            } catch (ConnectTimeoutException cte) {
                // RetryHandler is asked first, so the one-second pause comes before the trace is
                // printed. When it answers false, the codes set next are what the final callback
                // reports.
                running = retryHandler.retryRequest(cte, retryCount, context);
                cte.printStackTrace();
                statusCode = -15;//连接服务器超时
                responseBody = "服务器请求超时";
            } catch (ClientProtocolException cpe) {
                running = retryHandler.retryRequest(cpe, retryCount, context);
                cpe.printStackTrace();
                statusCode = -14;
                responseBody = "客户端协议异常";
            } catch (IOException ioe) {
                running = retryHandler.retryRequest(ioe, retryCount, context);
                ioe.printStackTrace();
                statusCode = -13;
                responseBody = "请求错误";
            }
        }
        callback.onResponse(statusCode,responseBody);
    }
}
