package com.evrovan.pay.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "data" object of the pay server's answer into the order map the agencies pay with:
 * agencyCode, orderId and orderInfo (the order string for ALIPAY, a map of the pay request fields
 * for WECHAT).
 */
public class OrderParser {

	public static Map<String, Object> parse(JSONObject data) throws JSONException {
		Map<String, Object> order = new HashMap<String, Object>();
		String agencyCode = data.getString("agencyCode");
		order.put("agencyCode", agencyCode);
		order.put("orderId", data.getString("orderId"));
		if ("WECHAT".equals(agencyCode)) {
			JSONObject info = data.getJSONObject("orderInfo");
			Map<String, String> orderInfo = new HashMap<String, String>();
			Iterator<String> keys = info.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				orderInfo.put(key, info.getString(key));
			}
			order.put("orderInfo", orderInfo);
		} else {
			order.put("orderInfo", data.getString("orderInfo"));
		}
		return order;
	}
}
