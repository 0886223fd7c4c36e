/*
 * Decides whether a failed request may be tried again. Exception classes are matched exactly with
 * getClass, not by inheritance. The listed fatal classes stop retries, and every other class,
 * listed or not, is retried while the attempt count is within maxRetries. A request found in the
 * context that is a POST, or no request there at all, is not retried, and an approved retry first
 * sleeps one second on the calling thread.
 */
package com.evrovan.upd.alex.httprequest.engine;

import android.content.Context;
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
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import com.evrovan.passportsdk.prefs.PassportPrefs;

public class RetryHandler implements HttpRequestRetryHandler {
	private int maxRetries = 0;
	private HashSet<Class> retriableExceptions = new HashSet<Class>();
	private HashSet<Class> fatalExceptions = new HashSet<Class>();
	
	public RetryHandler(){
		//实行重连机制的可以有这么几种异常：
		retriableExceptions.add(NoHttpResponseException.class);
		retriableExceptions.add(UnknownHostException.class);
		retriableExceptions.add(SocketException.class);

		//实行不重连机制的异常
	    fatalExceptions.add(InterruptedIOException.class);
        fatalExceptions.add(SSLHandshakeException.class);
         
        try {
			// The preference string is parsed as the default limit; any failure, such as a
			// non-numeric value, leaves it at 0.
			maxRetries = Integer.parseInt(PassportPrefs.getInstance((Context) null).getRetryCount());
		} catch(Exception unused) {
		}
	}
	
	public void setMaxRetries(int max){
		this.maxRetries = max;
	}
	
	 @Override
     public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		   Boolean b = (Boolean) context.getAttribute("http.request_sent");
		   if (b != null && b.booleanValue()) {
		   }
		 
         boolean isRetry = true;
         // With maxRetries 2, failures at counts 1 and 2 may retry and the third stops, so there
         // are at most three attempts.
         if(executionCount > this.maxRetries){
        	 //超过最大尝试次数，肯定不重连
        	 isRetry  = false;
         }
         else if(fatalExceptions.contains(exception.getClass())) {
        	 //属于不重连的异常,不重连
        	 isRetry  = false;
         }
         else if(retriableExceptions.contains(exception.getClass())){
        	 //如果存在与重连的异常机制
        	//可以重连
        	 isRetry  = true;

          }
          else{
        	  //未知的异常，也重连
        	 isRetry  = true;
         }

         if(isRetry){ //执行重连机制
              //假设我们当前是POST请求，我们不重连了
              HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute( ExecutionContext.HTTP_REQUEST );
              if(currentReq != null && !"POST".equals(currentReq.getMethod()) ){
                isRetry = true;
              }else{
                isRetry = false;
              }
          }

          if(isRetry){
             SystemClock.sleep(1000);
          }
          else{ 
        	 exception.printStackTrace();
          }
		  return isRetry;
     }
}
