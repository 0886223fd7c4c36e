/*
 * Takes an order map through to a PayCallback result. Each entry point first stores the callback
 * and activity. It then either validates, optionally signs and POSTs a server order, or validates
 * a third-party order and uses it directly. The resulting order map is sent by agencyCode to the
 * Alipay or WeChat manager. Every failure detected here goes through doCallback, which posts the
 * result to a main-looper Handler, reports a stats event and clears the stored activity. Dialog
 * show and dismiss requests travel the same Handler around the network call, and fields such as
 * callback and requesting belong to whichever call came last on the one shared instance.
 */
package com.evrovan.pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrovan.pay.sdk.alipay.AlipayManager;
import com.evrovan.pay.sdk.http.HttpRequest;
import com.evrovan.pay.sdk.http.ResponseListener;
import com.evrovan.pay.sdk.util.NetworkUtils;
import com.evrovan.pay.sdk.util.DigestUtils;
import com.evrovan.pay.sdk.util.OrderParser;
import com.evrovan.pay.sdk.wechat.WechatPayManager;
import com.evrovan.plus.SogouPlus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

	/**
	 * Holds the activity of the payment in progress. Each payWith call sets it, getActivity and
	 * reportEvent read it, and doCallback clears it to null.
	 */
	private Activity activity;
	private PayCallback callback;	

	/**
	 * Created lazily by payByAgency and kept for the life of the process; being static, they are
	 * shared regardless of instance.
	 */
	private static AlipayManager alipayPayment;
	private static WechatPayManager wechatPayment;
		
	private static PayManager instance;
	
	/**
	 * True from the send in submitOrder until its onResponse runs; while it is set, further
	 * submitOrder calls return at once.
	 */
	private boolean requesting = false;
	
	private Handler handler;

	private PayManager() {
		// Bound to the main looper, so PayCallback methods run on the UI thread whatever thread
		// posts. what 1 carries the status in arg1 and the text in obj; 2 and 3 carry nothing. The
		// callback is read when the message is handled.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if(callback == null) {
					return;
				}
				int what = msg.what;
				switch (what) {
				case 1: // callback
					callback.onResult(msg.arg1, (String) msg.obj, null);
					break;
				case 2: // show dialog
					callback.showDialog();
					break;
				case 3: // dismiss  dialog
					callback.dismissDialog();
					break;
				}
			};
		};
	}
	
	/**
     * 签名字符串
     *
     * @param params
     *            需要签名的参数
     * @param key
     *            密钥
     * @param signType
     *            签名类型
     * @return 签名结果
     */
	private String sign(Map<String, String> params, String key, String signType) {
		// Joins k=v pairs with & in sorted key order, appends the secret key directly and then
		// digests the text; e.g. {b=2, a=1} with key K gives "a=1&b=2K".
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();

		int size = keys.size();
		for (int i = 0; i < size; i++) {
			String k = keys.get(i);
			sb.append(k).append("=").append(params.get(k)).append("&");
		}

		// Drops the trailing &. params cannot be empty here, because validateOrderParams has
		// already required its fields.
		sb.deleteCharAt(sb.length() - 1).append(key);
		String text = sb.toString();

		// signType was already checked to be "0" or "1": "0" selects DigestUtils.md5 and "1"
		// selects DigestUtils.sha1.
		if (signType.equals("0")) {
			return DigestUtils.md5(text);
		} else {
			return DigestUtils.sha1(text);
		}
	}
	
	private void postShowDialog() {
		Message msg = Message.obtain();
		msg.what = 2;
		
		handler.sendMessage(msg);
	}
	
	private void reportEvent(int status, String message, String orderId, String agencyCode) {
		// Any exception here, including one from a null activity, is swallowed, so stats reporting
		// cannot change the payment flow.
		try {
			Map<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("status", String.valueOf(status));
			eventMap.put("message", message);
			eventMap.put("orderId", orderId);
			eventMap.put("agencyCode", agencyCode);
			//统计
			SogouPlus.onEvent(activity.getApplicationContext(), "sg_pay", eventMap);
		} catch (Exception e) {
		}
	}

	private void processOrder(Activity ctx, Map<String, String> data, String key) {
		int status;
		String message;
		
		// do/while(false) lets each failed check break to the shared doCallback below, while the
		// success path returns inside the loop.
		do {
			if(!NetworkUtils.isNetworkAvailable(ctx)) {
				status = Constants.SDK_NETWORK_ERROR;
				message = "network error";
				break;
			}
			
			// validateOrderParams reports its own failure through doCallback, so returning here
			// avoids a second callback.
			if(!validateOrderParams(data)) {
				// callback should be execute in it
				return;
			}
			
			// Only the key overload passes a non-null key, and it writes a fresh sign into data;
			// otherwise the caller must have supplied sign.
			if(key != null) {
				String signType = data.get("signType");
				data.put("sign", sign(data, key, signType));
			}
			
			String sign = data.get("sign");
			if(isBlank(sign)) {
				status = Constants.SDK_SOGOUPAY_PARAM_ERROR;
				message = "invalid sign";
				break;
			}
			
			
			submitOrder(data);
			return;
		} while(false);
		
		doCallback(status, message, data);
	}

	private boolean isBlank(String s) {
		return TextUtils.isEmpty(s) || TextUtils.getTrimmedLength(s) == 0;
	}

	/**
	 * Checks the required fields in a fixed order and reports only the first blank one, as
	 * "invalid <field>". signType must also be exactly "0" or "1".
	 */
	private boolean validateOrderParams(Map<String, String> data) {
		String valueStr;
		do {
			
			valueStr = data.get("version");
			if(isBlank(valueStr)) {
				valueStr = "invalid version";
				break;
			}
			
			valueStr = data.get("pageUrl");
			if(isBlank(valueStr)) {
				valueStr = "invalid pageUrl";
				break;
			}
			
			valueStr = data.get("bgUrl");
			if(isBlank(valueStr)) {
				valueStr = "invalid bgUrl";
				break;
			}
			
			valueStr = data.get("orderId");
			if(isBlank(valueStr)) {
				valueStr = "invalid orderId";
				break;
			}
			
			valueStr = data.get("orderAmount");
			if(isBlank(valueStr)) {
				valueStr = "invalid orderAmount";
				break;
			}
			
			valueStr = data.get("orderTime");
			if(isBlank(valueStr)) {
				valueStr = "invalid orderTime";
				break;
			}
			
			valueStr = data.get("productName");
			if(isBlank(valueStr)) {
				valueStr = "invalid productName";
				break;
			}
			
			valueStr = data.get("channelCode");
			if(isBlank(valueStr)) {
				valueStr = "invalid channelCode";
				break;
			}
			
			valueStr = data.get("appId");
			if(isBlank(valueStr)) {
				valueStr = "invalid appId";
				break;
			}
			
			valueStr = data.get("signType");
			if(isBlank(valueStr) || !(valueStr.equals("0") || valueStr.equals("1"))) {
				valueStr = "invalid signType";
				break;
			}
			
			
			valueStr = data.get("accessPlatform");
			if(isBlank(valueStr)) {
				valueStr = "invalid accessPlatform";
				break;
			}
			
			
			return true;
		} while(false);
		
		doCallback(Constants.SDK_SOGOUPAY_PARAM_ERROR, valueStr, data);
		return false;
	}

	private void postDismissDialog() {
		Message msg = Message.obtain();
		msg.what = 3;
		
		handler.sendMessage(msg);
	}

	private boolean validateThirdPayParams(Map<String, Object> data) {
		Object valueObj;
		do {
			valueObj = data.get("orderId");
			// instanceof rejects null and non-String values before the cast, so isBlank only ever
			// sees Strings.
			if(!(valueObj instanceof String) || isBlank((String)valueObj)) {
				valueObj = "invalid orderId";
				break;
			}
			
			valueObj = data.get("agencyCode");
			if(!(valueObj instanceof String) || isBlank((String)valueObj)) {
				valueObj = "invalid agencyCode";
				break;
			}
			
			
			return true;
		} while(false);
		
		doCallback(Constants.SDK_THIRDPAY_PARAM_ERROR, (String)valueObj, data);
		return false;
	}

	private void submitOrder(final Map<String, String> params) {
		if(requesting) {
			return;
		}
		
		requesting = true;
		postShowDialog();
		// asynchronous POST request
		HttpRequest request = new HttpRequest(0, 11, Constants.getSogouPayUrl(), new ResponseListener() {

			@Override
			public void onResponse(int statusCode, String result) {
				// Cleared before the result is handled, so another order can be submitted once
				// this response has arrived.
				requesting = false;
				postDismissDialog();
				if(statusCode != HttpURLConnection.HTTP_OK) {
					// For a non-200 status, the response text becomes the message and data is
					// null, so the stats event carries no orderId.
					doCallback(Constants.SDK_HTTP_ERROR, result, null); 
					return;
				}
				
				try {
					JSONObject orderObj = new JSONObject(result);
					String status = orderObj.getString("status");
					// Only status SUCCESS goes on to payment. The data object is converted by
					// OrderParser and dispatched just like a third-party order.
					if("SUCCESS".equals(status)) {
						JSONObject orderData = orderObj.getJSONObject("data");
						Map<String, Object> data = OrderParser.parse(orderData);
						payByAgency(data);
					} 
					else {
						doCallback(Constants.SDK_SOGOUPAY_ERROR, status + ":" + orderObj.getString("message"), params);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					doCallback(Constants.SDK_SOGOUPAY_ERROR, "invalid response", params);
				}
				
			}
		});
		
		request.setParams(params);
		request.execute();
	}

	private void payByAgency(Map<String, Object> data) {
		String agency = (String) data.get("agencyCode");
		if(TextUtils.equals(agency, "ALIPAY")) {
			// On first use, fetches the agency manager and hands it this PayManager; later
			// payments reuse the same manager.
			if(alipayPayment == null) {
				alipayPayment = AlipayManager.getInstance();
				alipayPayment.setPayManager(instance);
			}
			
			alipayPayment.pay(data);
		}
		else if(TextUtils.equals(agency, "WECHAT")) {
			if(wechatPayment == null) {
				wechatPayment = WechatPayManager.getInstance();
				wechatPayment.init(instance);
			}
			
			wechatPayment.pay(data);
		}
		else {
			doCallback(Constants.SDK_SOGOUPAY_PARAM_ERROR, "invalid agencyCode", data);
		}
	}

	/**
	 * Synchronized lazy singleton; payByAgency relies on this static instance being set.
	 */
	public synchronized static PayManager getInstance(Context context) {
		if(instance == null) {
			instance = new PayManager();
		}
		
		return instance;
	}
	
	/**
	 * Posts the result to the main thread first, then reports the stats event. orderId and
	 * agencyCode come from data only when they are Strings.
	 */
	public void doCallback(int status, String message, Map<String, ?> data) {
		Message msg = Message.obtain();
		msg.what = 1;// callback
		msg.arg1 = status;
		msg.obj = message;
		
		handler.sendMessage(msg);// send message to main thread
		
		String orderId = null;
		String agencyCode = null;
		if(data != null) {
			Object e = data.get("orderId");
			orderId = e instanceof String ? (String)e : null;
			e = data.get("agencyCode");
			agencyCode = e instanceof String ? (String)e : null;
		}
		reportEvent(status, message, orderId, agencyCode);
		
		// Cleared only after reportEvent, which still needs the activity's application context.
		activity = null;
	}

	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * No key is passed, so data must already carry a non-blank sign.
	 */
	public void payWithSogouPayOrder(Activity activity, Map<String, String> data, PayCallback payCallback) {
		this.callback = payCallback;
		this.activity = activity;
		processOrder(activity, data, null);
	}
	
	public void payWithSogouPayOrder(Activity activity, Map<String, String> data, String key, PayCallback payCallback) {
		this.callback = payCallback;
		this.activity = activity;
		// A blank key fails here, before the network check.
		if(isBlank(key)) {
			doCallback(Constants.SDK_SOGOUPAY_PARAM_ERROR, "invalid secretKey", data);
			return;
		}
		
		processOrder(activity, data, key);
	}
	
	/**
	 * Third-party orders make no server request: after the network check and the
	 * orderId/agencyCode checks, data goes straight to payByAgency.
	 */
	public void payWithThirdPayOrder(Activity activity, Map<String, Object> data, PayCallback payCallback) {
		this.callback = payCallback;
		this.activity = activity;
		
		if(!NetworkUtils.isNetworkAvailable(activity)) {
			doCallback(Constants.SDK_NETWORK_ERROR, "network error", data);
			return;
		}
		
		if(!validateThirdPayParams(data)) {
			return;
		}
		
		payByAgency(data);
		return;
	}
	
}
