/*
 * Runs WeChat payments for a PayManager. init creates the IWXAPI, pay validates params and builds
 * a PayReq on a worker thread, and onResponse later maps the pay response to a numeric callback.
 * The pending payment's params are held in callbackParams between pay and onResponse; a second pay
 * before the response replaces them. Each failure path and onResponse clear them. The request is
 * first tried through launchWechat, using an entry class name read by ProviderConfigReader, and
 * api.sendReq is used only when that returns false. init must run before pay.
 */
package com.evrovan.pay.sdk.wechat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.evrovan.pay.sdk.PayManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WechatPayManager {
	private static WechatPayManager instance;
	synchronized public static WechatPayManager getInstance() {
		if (instance == null) {
			instance = new WechatPayManager();
		}

		return instance;
	}

	private PayManager payManager;
	private String appId;
	private IWXAPI api;
	private String entryClassName = null;

	private Map<String, Object> callbackParams = null;
	private WechatPayManager() {
	}

	/**
	 * The entry class name is cached after the first successful lookup. A null lookup returns
	 * false without caching, so the next call queries again. Any exception also yields false,
	 * which lets pay fall back to sendReq.
	 */
	private boolean launchWechat(Context context, PayReq req) {
		try {
			if (entryClassName == null) {
				entryClassName = new ProviderConfigReader(context).getString("_wxapp_pay_entry_classname_", null);
				if (entryClassName == null)
					return false;
			}

			com.tencent.mm.sdk.a.a_2.a_3 reqInVa = new com.tencent.mm.sdk.a.a_2.a_3();
			Bundle data = new Bundle();
			req.toBundle(data);
			reqInVa.Z = data;
			reqInVa.W = "com.tencent.mm";
			reqInVa.X = entryClassName;
			// These flags start the target activity in a new task and clear any existing task for
			// it.
			reqInVa.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
			return com.tencent.mm.sdk.a.a_2.a(context, reqInVa);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Looks up a single key/value row with a type column. getString returns the default when the
	 * row is missing, when the query fails, or when the decoded value is not a String.
	 */
	static class ProviderConfigReader {
		private final String projection[] = { "_id", "key", "type", "value" };
		private final ContentResolver resolver;

		ProviderConfigReader(Context context) {
			resolver = context.getContentResolver();
		}

		private Object queryValue(String key) {
			try {
				// Binds the key as a selection argument. Only the first matching row is read, and
				// the cursor is closed before the value is returned.
				Cursor cursor = resolver.query(com.tencent.mm.sdk.c.a_2.b_2.CONTENT_URI, projection, "key = ?", new String[] { key }, null);
				if (cursor == null)
					return null;
				int typeColumn = cursor.getColumnIndex("type");
				int valueColumn = cursor.getColumnIndex("value");
				
				Object value = null;
				if (cursor.moveToFirst()) {
					int type = cursor.getInt(typeColumn);
					String valueStr = cursor.getString(valueColumn);
					value = com.tencent.mm.sdk.c.a_2.a_3.a(type, valueStr);
				}
				cursor.close();
				return value;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		String getString(String key, String def) {
			Object value = queryValue(key);
			if (value != null && value instanceof String)
				return (String)value;
			else
				return def;
		}
	}


	public void init(PayManager payManager) {
		this.payManager = payManager;
		this.api = WXAPIFactory.createWXAPI(payManager.getActivity(), null);
	}

	/**
	 * Responses of any other type are ignored and leave callbackParams in place. For pay
	 * responses, errCode 0 reports code 0, -2 reports code 3, and every other value reports code
	 * 2; callbackParams is then cleared.
	 */
	public void onResponse(Object resp) {
		BaseResp baseResp = (BaseResp) resp;
		// 5 is the pay command type
		if (baseResp.getType() == 5) {
			PayResp payResp = (PayResp) baseResp;
			Log.e("wechat", "response, prepayId=" + payResp.prepayId);
			if (baseResp.errCode == 0) {
				payManager.doCallback(0, "订单支付成功", callbackParams);
			} else if (baseResp.errCode == -1 || baseResp.errCode != -2) {
				payManager.doCallback(2, "支付失败", callbackParams);
			} else {
				/**
				 * 发送取消
				 */
				payManager.doCallback(3, "用户中途取消", callbackParams);
			}
			callbackParams = null;
		}
	}

	/**
	 * The params are stored before validation so that onResponse can return them later. Codes
	 * reported: 1002 when WeChat is not installed, 2001 when orderInfo is not a Map.
	 */
	public void pay(final Map<String, Object> params) {
		callbackParams = params;
		
		if(!api.isWXAppInstalled()) {
			payManager.doCallback(1002, "wechat not exists", params);
			callbackParams = null;
			return;
		}
		if (!(params.get("orderInfo") instanceof Map)) {
			payManager.doCallback(2001, "invalid orderInfo", params);
			callbackParams = null;
			return;
		}

		// Fields are read by lower-case keys such as appid and prepayid; a missing key leaves that
		// PayReq field null.
		final Map<String, String> orderInfo = (Map<String, String>) params.get("orderInfo");

		Runnable runnable = new Runnable() {
			public void run() {
				try {
					appId = orderInfo.get("appid");
					api.registerApp(appId);
					PayReq req = new PayReq();
					req.appId = appId;
					req.partnerId = orderInfo.get("partnerid");
					req.prepayId = orderInfo.get("prepayid");
					req.packageValue = orderInfo.get("package");
					req.nonceStr = orderInfo.get("noncestr");
					req.timeStamp = orderInfo.get("timestamp");
					req.sign = orderInfo.get("sign");

					Log.e("wechat", "request, prepayId=" + req.prepayId);
				    // Because of short-circuit evaluation, sendReq runs only when the direct
				    // launch returns false, and 2002 is reported only if both fail. On success,
				    // callbackParams stays set for onResponse.
				    if (!launchWechat(payManager.getActivity(), req) && !api.sendReq(req)) {
                        payManager.doCallback(2002, "第三方支付错误", params);
                        callbackParams = null;
                    }
				} catch (Exception e) {
					e.printStackTrace();
					payManager.doCallback(2002, e.getMessage(), params);
					callbackParams = null;
				}
			}
		};

		Thread payThread = new Thread(runnable);
		payThread.start();
	}

	/**
	 * Returns null until init has run.
	 */
	public IWXAPI getApi() {
		return api;
	}
}
