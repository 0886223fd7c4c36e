/*
 * Decides after an IOException whether a request should be sent again, using the attempt count,
 * the exception's exact class and the request method stored in the HttpContext. A yes costs a
 * one-second sleep on the calling thread before returning.
 */
package com.evrovan.pay.sdk.net.request;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * RetryHandler介绍：
 * 自定义错误重试，在以下情况下不会进行重试：
 * a.超过最大重试次数
 * b.IO读写请求被中止（InterruptedIOException）
 * c.SSL握手失败
 * d.当前请求为POST请求或无法获取当前请求
 * 其余情况等待1秒后重试。
 *
 */
public class RetryHandler implements HttpRequestRetryHandler {
    private int maxRetries = 5;//重试次数
    private HashSet<Class> retryableExceptions;
    private HashSet<Class> nonRetryableExceptions;

    public RetryHandler(){
        retryableExceptions = new HashSet<Class>();
        retryableExceptions.add(NoHttpResponseException.class);//无响应异常
        retryableExceptions.add(UnknownHostException.class);//服务器域名解析错误
        retryableExceptions.add(SocketException.class);//SOCKET建立失败

        nonRetryableExceptions = new HashSet<Class>();
        nonRetryableExceptions.add(InterruptedIOException.class);//IO读写请求被中止
        nonRetryableExceptions.add(SSLHandshakeException.class);//SSL握手失败
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount,HttpContext context) {
        Boolean b = (Boolean)context.getAttribute("http.request_sent");
        boolean sent = (b != null && b.booleanValue());
        boolean retry;
        // The sets are checked by exact class, so subclasses don't match: a subclass of
        // InterruptedIOException such as ConnectTimeoutException falls to the catch-all branch and
        // is retried. With maxRetries 5, executionCount 6 is refused, so a caller counting from 1
        // makes at most six attempts.
        if(executionCount > maxRetries || nonRetryableExceptions.contains(exception.getClass())){
            retry = false;
        }else if(retryableExceptions.contains(exception.getClass())){
            retry = true;
        }else{
            // 其他异常同样重试
            retry = true;
        }
        if(retry){
            // Even an allowed retry is dropped when the context holds no request under
            // "http.request" or its method is POST.
            HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute("http.request");
            retry = null != currentReq && !"POST".equals(currentReq.getMethod());
        }
        if(retry){
            SystemClock.sleep(1000);
        }else{
            exception.printStackTrace();
        }
        return retry;
    }
}
