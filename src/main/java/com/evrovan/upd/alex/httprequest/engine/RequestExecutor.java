/*
 * Runs one prepared Apache HttpClient request synchronously and reports the outcome through
 * HttpRequestListener.onResult. execute loops once per attempt. When a response arrives, the loop
 * ends with either the HTTP status code and UTF-8 body, or a negative code if the response or its
 * entity is null. An IOException instead records a negative code and message, then asks the
 * RetryHandler built in the constructor whether to try again. Once the handler declines, the
 * recorded code and message are delivered.
 */
package com.evrovan.upd.alex.httprequest.engine;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.evrovan.upd.alex.httprequest.core.HttpRequestListener;

/**http请求执行器
 */
public class RequestExecutor {
	
	private AbstractHttpClient httpClient = null;
	private HttpContext httpContext = null;
	
	private HttpResponse response;
	private HttpEntity entity;
    private HttpRequestListener callback = null; //请求回调
	private HttpRequestBase request = null;
	private int errorCode;
	private String errorMessage;
	private boolean retrying;
	private int retryCount;//当前重试次数
	private int maxRetries = 0;//最多重试次数
	private RetryHandler retryHandler;
	
	public RequestExecutor(AbstractHttpClient mhttpClient, HttpContext mhttpContext,
			HttpRequestListener mcallback, HttpRequestBase mrequest,int maxRetries){
		this.httpClient = mhttpClient;
		this.httpContext = mhttpContext;
		this.request = mrequest;
		this.maxRetries = maxRetries;
		this.callback = mcallback;
		this.retryHandler = new RetryHandler();
		// setMaxRetries overrides the limit the RetryHandler constructor read from preferences, so
		// the value passed here is the one used.
		this.retryHandler.setMaxRetries(maxRetries);
	}
	
	/**
	 * 执行http请求,结果通过回调返回
	 */
	public void execute(){
		retrying = true;
		while(retrying){
			
			// The first pass makes this 1, and this count is what RetryHandler compares against
			// its limit after each failure.
			this.retryCount ++;//递增+1
			
			try{
			    
		       this.response = httpClient.execute(request, httpContext);
			   if(this.response == null ){
				   callback.onResult(-3, null);
			   }else {
					this.entity = this.response.getEntity();
					if(this.entity == null ){
					     callback.onResult(-4, null);
					}else{
					    String webContent =  EntityUtils.toString(this.entity, "utf-8");
					    callback.onResult(response.getStatusLine().getStatusCode(),webContent);
				    }
				}
			    retrying = false;
			    return;
			}catch(ConnectTimeoutException e){
				this.errorCode = -15;
				this.errorMessage = "服务器请求超时";
			    retrying = retryHandler.retryRequest(e,retryCount,httpContext);
			    e.printStackTrace();
			}
			catch(SocketTimeoutException e){
				this.errorCode = -15;
				this.errorMessage = "服务器请求超时";
				retrying = retryHandler.retryRequest(e,retryCount,httpContext);
			    e.printStackTrace();
			}catch (ClientProtocolException e) {
				this.errorCode = -14;
				this.errorMessage = "客户端协议异常";
				retrying = retryHandler.retryRequest(e,retryCount,httpContext);
				e.printStackTrace();
			} catch (IOException e) {
				this.errorCode = -13;
				this.errorMessage = "请求错误";
				retrying = retryHandler.retryRequest(e,retryCount,httpContext);
				e.printStackTrace();
			}
		}	
		// Reached only after the handler refuses a retry; here the second argument carries the
		// error message instead of a body.
		callback.onResult(this.errorCode, this.errorMessage);	
	}
}
