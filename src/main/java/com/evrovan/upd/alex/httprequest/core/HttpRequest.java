package com.evrovan.upd.alex.httprequest.core;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import com.evrovan.passportsdk.http.RequestLogger;
import com.evrovan.upd.alex.async.task.BaseAsyncTask;
import com.evrovan.upd.alex.httprequest.engine.RequestExecutor;
import com.evrovan.upd.alex.httprequest.engine.RetryHandler;
import com.evrovan.upd.alex.httprequest.params.HeaderMap;
import com.evrovan.upd.alex.httprequest.params.RequestParams;

/**
 * One HTTP call through RequestExecutor. asyncMode 0 runs it on the thread pool and hands the
 * result to the listener on the main thread; any other mode runs it on the caller's thread.
 * requestType 10 GET, 11 POST (form), 12 GET with headers.
 */
public class HttpRequest {

	private static String charset = "UTF-8";
	private int timeout = 10000;
	private int maxConnectionsPerRoute = 5;
	private int socketBufferSize = 8192;

	private int asyncMode;
	private int requestType;
	private int retryCount = 0;
	private String url;
	private AbstractHttpClient client;
	private HttpContext context;
	private HttpEntity entity;
	private HeaderMap headers;
	private RequestParams params;
	private HttpRequestListener listener;
	private RequestLogger logger;

	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpRequest #" + this.threadCount.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	};
	private static final Executor executor = Executors.newFixedThreadPool(3, threadFactory);

	public HttpRequest(int asyncMode, int requestType, String url, HttpRequestListener listener) {
		this.asyncMode = asyncMode;
		this.requestType = requestType;
		this.url = url;
		if (!this.url.startsWith("http")) {
			this.url = "http://" + this.url;
		}
		this.listener = listener;
		this.initClient();
	}

	private void initClient() {
		this.headers = new HeaderMap();
		this.params = new RequestParams();

		BasicHttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnectionsPerRoute));
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, socketBufferSize);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		this.client = new DefaultHttpClient(cm, httpParams);
		this.client.setHttpRequestRetryHandler(new RetryHandler());
		this.context = new SyncBasicHttpContext(new BasicHttpContext());
	}

	private void addHeaders(HttpRequestBase request) {
		for (String key : headers.getHeaders().keySet()) {
			String value = headers.getHeaders().get(key);
			if (value != null && !value.equals("")) {
				request.addHeader(key, value);
			}
		}
	}

	private void buildEntity() {
		if (this.params.isEnabled()) {
			this.entity = this.params.getOptions();
		} else {
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			for (String key : this.params.getParams().keySet()) {
				nvps.add(new BasicNameValuePair(key, this.params.getParams().get(key)));
			}
			try {
				this.entity = new UrlEncodedFormEntity(nvps, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void execute() {
		switch (this.requestType) {
		case 10: // GET
			this.url = this.params.buildUrl(this.url);
			send(new HttpGet(this.url));
			break;
		case 11: // POST
			HttpPost post = new HttpPost(this.url);
			addHeaders(post);
			buildEntity();
			post.setEntity(this.entity);
			send(post);
			break;
		case 12: // GET with headers
			this.url = this.params.buildUrl(this.url);
			HttpGet get = new HttpGet(this.url);
			addHeaders(get);
			send(get);
			break;
		default:
			break;
		}
	}

	private void send(HttpRequestBase request) {
		if (this.asyncMode == 0) {
			new RequestTask(request).executeOnExecutor(executor);
		} else {
			new RequestExecutor(client, context, listener, request, retryCount).execute();
		}
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers.setHeaders(headers);
	}

	public void setParams(HashMap<String, String> params) {
		this.params.setParams(params);
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public HttpRequest setLogger(RequestLogger logger) {
		this.logger = logger;
		return this;
	}

	/**
	 * Runs the executor off the main thread and passes its result on in onPostExecute.
	 */
	private class RequestTask extends BaseAsyncTask<Object, Object, Object> {
		private final HttpRequestBase request;
		private int statusCode;
		private String response;

		RequestTask(HttpRequestBase request) {
			this.request = request;
		}

		@Override
		protected Object doInBackground(Object... unused) {
			new RequestExecutor(client, context, new HttpRequestListener() {
				@Override
				public void onResult(int code, String body) {
					statusCode = code;
					response = body;
				}
			}, request, retryCount).execute();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			listener.onResult(statusCode, response);
		}
	}
}
