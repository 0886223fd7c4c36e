/*
 * Sends one HTTP request through the Apache HttpClient. The constructor builds a new client with
 * its own connection pool, timeouts, retry handler and default headers; callers add parameters
 * with setParams and then call execute. The request type chooses GET with parameters in the URL,
 * POST with a form body, or GET with headers. asyncMode chooses between a RequestTask on a shared
 * three-thread pool and a SyncHttpRequest on the calling thread. Either way the ResponseListener,
 * which the constructor guarantees is non-null, receives the result.
 */
package com.evrovan.pay.sdk.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

import com.evrovan.pay.sdk.net.params.HeaderMap;
import com.evrovan.pay.sdk.net.params.UrlBuilder;

import com.evrovan.pay.sdk.net.request.RequestTask;
import com.evrovan.pay.sdk.net.request.RetryHandler;
import com.evrovan.pay.sdk.net.request.SyncHttpRequest;

public class HttpRequest {

	
	private static String charset = "UTF-8";
	/**
	 * initClient reads these from the constructor. Field initializers have already run by then, so
	 * these values apply as millisecond timeouts and pool or buffer sizes.
	 */
	private int timeout = 10000;
	private int maxConnectionsPerRoute = 5;
	private int socketBufferSize = 8192;

	private int asyncMode;
	private AbstractHttpClient client;
	private HttpEntity entity;
	private HeaderMap headers;
	private UrlBuilder params;
	private HttpContext context;
	private String url;
	private ResponseListener listener;
	private int requestType;

	private SyncHttpRequest syncTask;
	private RequestTask asyncTask;

	/**
	 * Names threads "HttpRequest #1", "#2" and so on, and runs them one priority level below
	 * normal.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpRequest #"
					+ this.threadCount.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	};
	/**
	 * Shared by all instances, so at most three async requests run at once; further ones wait in
	 * the queue.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(3, threadFactory);

	/**
	 * @param asyncMode
	 *            0 runs the request on the thread pool, anything else runs it synchronously
	 * @param requestType
	 *            10 GET, 11 POST, 12 GET with headers
	 */
	public HttpRequest(int asyncMode, int requestType, String url,
			ResponseListener responseListener) {
		super();
		this.requestType = requestType;
		this.asyncMode = asyncMode;
		this.url = url;
		if (!this.url.startsWith("http")) {
			this.url = "http://" + this.url;
		}
		// Null is replaced by NoOpResponseListener so the tasks can call onResponse without a null
		// check.
		if (responseListener == null) {
			this.listener = new NoOpResponseListener();
		} else {
			this.listener = responseListener;
		}

		this.initClient();
	}
	
	private void addHeaders(HttpRequestBase request) {

		for (String key : headers.getHeaders().keySet()) {

			String value = headers.getHeaders().get(key);
			// Headers whose value is null or empty are skipped rather than sent blank.
			if (value == null || value.equals("")) {
				continue;
			} else {
				request.addHeader(key, value);
			}
		}
	}

	private void initClient() {
		this.headers = new HeaderMap();
		this.params = new UrlBuilder();

		BasicHttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		// Allows at most 5 connections per route and 10 in total; waiting longer than timeout for
		// a pooled connection gives up.
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(maxConnectionsPerRoute));
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, socketBufferSize);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		// https uses the library's default SSLSocketFactory on port 443.
		schemeRegistry.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		this.client = new DefaultHttpClient(cm, httpParams);
		this.client.setHttpRequestRetryHandler(new RetryHandler());
		this.context = new SyncBasicHttpContext(new BasicHttpContext());
		this.addDefaultHeaders();
	}
	
	private void addDefaultHeaders() {
		this.headers.putHeader("accept-charset", "utf-8");
		this.headers.putHeader("user-agent", "com.evrovan.upd.sdk");
	}

	public void execute() {
		switch (this.requestType) {
		case 10: // GET
			// The URL is rebuilt from params through UrlBuilder.buildUrl and stored back.
			// addHeaders is not called, so the default headers are not sent for type 10.
			this.url = this.params.buildUrl(this.url);
			HttpGet get = new HttpGet(this.url + "");
			// asyncMode 0 hands the request to the shared pool and returns; any other value runs
			// SyncHttpRequest.execute on the calling thread.
			if (this.asyncMode == 0) {
				this.asyncTask = new RequestTask(this.client, this.context,
						this.listener, get, this.requestType);
				this.asyncTask.executeOnExecutor(executor, get);
			} else {
				this.syncTask = new SyncHttpRequest(this.client, this.context,
						this.listener, get, this.requestType);
				this.syncTask.execute();
			}
			break;
		case 11: // POST
			// POST leaves the URL unchanged; params go into the body built by buildEntity.
			HttpPost post = new HttpPost(this.url + "");
			this.addHeaders(post);
			this.buildEntity();
			post.setEntity(this.entity);
			if (this.asyncMode == 0) {
				this.asyncTask = new RequestTask(this.client, this.context,
						this.listener, post, this.requestType);
				this.asyncTask.executeOnExecutor(executor, post);
			} else {
				this.syncTask = new SyncHttpRequest(this.client, this.context,
						this.listener, post, this.requestType);
				this.syncTask.execute();
			}
			break;
		case 12: // GET with headers
			this.url = this.params.buildUrl(this.url);
			HttpGet postget = new HttpGet(this.url + "");
			addHeaders(postget);
			if (this.asyncMode == 0) {
				this.asyncTask = new RequestTask(this.client, this.context,
						this.listener, postget, this.requestType);
				this.asyncTask.executeOnExecutor(executor, postget);
			} else {
				this.syncTask = new SyncHttpRequest(this.client, this.context,
						this.listener, postget, this.requestType);
				this.syncTask.execute();
			}
			break;
		// Any other requestType sends nothing, and the listener is never called.
		default:
			break;
		}
	}

	/**
	 * Must be called before execute, which reads params to build either the URL or the body.
	 */
	public void setParams(Map<String, String> data) {
		this.params.setParams(data);
	}

	public void buildEntity() {
		// A sealed UrlBuilder supplies its own ready entity. Otherwise each param becomes a
		// name/value pair, form-encoded in UTF-8; e.g. a=1 and b=x y become a=1 and b=x+y.
		if (this.params.isSealed()) {
			this.entity = this.params.getConfig();
		} else {
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			for (String key : this.params.getParams().keySet()) {
				nvps.add(new BasicNameValuePair(key, this.params.getParams()
						.get(key)));
			}
			try {
				this.entity = new UrlEncodedFormEntity(nvps, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
}
