/*
 * Turns JSON text from the push server into packet objects. Every parse method returns null for
 * null or empty input. The opt helpers turn absent keys, JSON null and unconvertible values into
 * "" or 0, so no field setter ever receives null. parseInitResponse and parsePush throw
 * JSONException when the text is not a JSON object. The other methods catch the error, print it
 * and return whatever they had filled in before the failure.
 */
package com.evrovan.udp.push.parser;

import android.text.TextUtils;

import com.evrovan.udp.push.packet.BindMessage;
import com.evrovan.udp.push.packet.HostsConfig;
import com.evrovan.udp.push.packet.LoginPacket;
import com.evrovan.udp.push.packet.PushMessage;
import com.evrovan.udp.push.packet.PushResponse;
import com.evrovan.udp.push.packet.ServerAddress;
import com.evrovan.udp.push.util.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

	private static final String KEY_OP = "op";

	private static final String KEY_CLIENT_ID = "clientid";

	private static final String KEY_CODE = "code";

	private static final String KEY_UDID = "udid";

	private static final String KEY_MSG = "msg";

	private static final String KEY_APP_ID = "appid";

	private static final String KEY_ID = "id";

	private static final String KEY_DATA = "data";

	private static final String KEY_STAMP = "stamp";

	private static final String KEY_PAYLOAD = "payload";

	private static final String KEY_IP_PORT = "ip_port";

	private static final String KEY_EXPIRES = "expires";

	private static final String KEY_TYPE = "type";

	private static final String KEY_SIG = "sig";

	private static final String KEY_SLEEP_TIME = "sleep_time";

	private static final String KEY_MESSAGE_TYPE = "message_type";

	private static final String KEY_MSG_KEY = "msg_key";

	private static final String KEY_ST = "st";

	private static final String KEY_HEARTBEAT_TIME = "heartbeat_time";

	private static final String KEY_COMMAND = "command";

	private static final String KEY_MODEL = "model";

	/**
	 * appid is read as a number, while heartbeat_time and sleep_time are kept as strings.
	 * Malformed text throws before any field is set.
	 */
	public static BindMessage parseInitResponse(String content)
			throws JSONException {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		BindMessage message = new BindMessage();
		JSONObject json = new JSONObject(content);
		String op = optString(json, KEY_OP);
		message.setOp(op);
		String clientId = optString(json, KEY_CLIENT_ID);
		message.setClientId(clientId);
		int code = optInt(json, KEY_CODE);
		message.setCode(code);
		String msg = optString(json, KEY_MSG);
		message.setMsg(msg);
		String udid = optString(json, KEY_UDID);
		message.setUdid(udid);
		long appid = optLong(json, KEY_APP_ID);
		message.setAppId(appid);
		String heartbeatTime = optString(json, KEY_HEARTBEAT_TIME);
		message.setHeartbeatTime(heartbeatTime);
		String sleepTime = optString(json, KEY_SLEEP_TIME);
		message.setSleepTime(sleepTime);
		return message;
	}

	/**
	 * code is read as a string here but as an int in parseInitResponse. If the text is not a JSON
	 * object, the caller still gets a non-null PushResponse with no fields set.
	 */
	public static PushResponse parseResponse(String content) {
		if (DeviceUtils2.isEmpty(content)) {
			return null;
		}
		PushResponse resp = new PushResponse();
		try {
			JSONObject json = new JSONObject(content);
			String code = optString(json, KEY_CODE);
			resp.setCode(code);

			String msg = optString(json, KEY_MSG);
			resp.setMsg(msg);

			String data = optString(json, KEY_DATA);
			resp.setData(data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * optString also returns the text of a nested array, so "array" may be either a real JSON
	 * array or a string that holds one. If "array" is missing, new JSONArray("") throws and the
	 * result keeps its time interval but no addresses.
	 */
	public static HostsConfig parseConfig(String content) {
		if (DeviceUtils2.isEmpty(content)) {
			return null;
		}
		HostsConfig config = new HostsConfig();
		try {
			JSONObject json = new JSONObject(content);
			String timeInterval = optString(json, "time_interval");
			config.setTimeInterval(timeInterval);
			String addressArray = optString(json, "array");
			JSONArray array = new JSONArray(addressArray);
			ServerAddress[] addresses = new ServerAddress[array.length()];
			for (int i = 0; i < addresses.length; i++) {
				// Each element goes through toString, so string and non-string elements both reach
				// ServerAddress.fromString as text.
				addresses[i] = ServerAddress.fromString(array.get(i).toString());
			}
			config.setAddresses(addresses);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * appid is read as a string here, unlike parseInitResponse and parseRegister. Only this parser
	 * reads msg_key, and unlike parsePushList it sets no expires or type.
	 */
	public static PushMessage parsePush(String content) throws JSONException {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		PushMessage message = new PushMessage();
		JSONObject json = new JSONObject(content);

		String clientId = optString(json, KEY_CLIENT_ID);
		message.setClientId(clientId);

		String appId = optString(json, KEY_APP_ID);
		message.setAppId(appId);

		String mid = optString(json, KEY_ID);
		message.setId(mid);

		String data = optString(json, KEY_DATA);
		message.setData(data);

		String payload = optString(json, KEY_PAYLOAD);
		message.setPayload(payload);

		String stamp = optString(json, KEY_STAMP);
		message.setStamp(stamp);

		String messageType = optString(json, KEY_MESSAGE_TYPE);
		message.setMessageType(messageType);

		String msgKey = optString(json, KEY_MSG_KEY);
		message.setMsgKey(msgKey);

		String st = optString(json, KEY_ST);
		message.setSt(st);
		return message;
	}

	/**
	 * The content must be a JSON array of objects. An error at any element stops the loop, and the
	 * list keeps the messages parsed before it; for example, if element 1 of 3 is not an object,
	 * the list holds one message.
	 */
	public static List<PushMessage> parsePushList(String content) {
		if (DeviceUtils2.isEmpty(content)) {
			return null;
		}
		List<PushMessage> list = new ArrayList<PushMessage>();

		try {
			JSONArray array = new JSONArray(content);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				PushMessage msg = new PushMessage();
				JSONObject json = array.getJSONObject(i);

				String clientId = optString(json, KEY_CLIENT_ID);
				msg.setClientId(clientId);

				String appId = optString(json, KEY_APP_ID);
				msg.setAppId(appId);

				String id = optString(json, KEY_ID);
				msg.setId(id);

				String data = optString(json, KEY_DATA);
				msg.setData(data);

				String payload = optString(json, KEY_PAYLOAD);
				msg.setPayload(payload);

				String stamp = optString(json, KEY_STAMP);
				msg.setStamp(stamp);

				long expires = optLong(json, KEY_EXPIRES);
				msg.setExpires(expires);

				String type = optString(json, KEY_TYPE);
				msg.setType(type);

				String messageType = optString(json, KEY_MESSAGE_TYPE);
				msg.setMessageType(messageType);

				String st = optString(json, KEY_ST);
				msg.setSt(st);

				list.add(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * appid and stamp are read as longs. Malformed text gives a LoginPacket with nothing set.
	 */
	public static LoginPacket parseRegister(String content) {
		if (DeviceUtils2.isEmpty(content)) {
			return null;
		}
		LoginPacket packet = new LoginPacket();
		try {
			JSONObject json = new JSONObject(content);
			long appId = optLong(json, KEY_APP_ID);
			packet.setAppId(appId);

			String sig = optString(json, KEY_SIG);
			packet.setSig(sig);

			String udid = optString(json, KEY_UDID);
			packet.setUdid(udid);

			long stamp = optLong(json, KEY_STAMP);
			packet.setStamp(stamp);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return packet;
	}

	/**
	 * isNull is true both for a missing key and for JSON null, and both give "". getString
	 * converts non-string values to text, so 5 becomes "5".
	 */
	private static String optString(JSONObject json, String key) {
		if (json == null) {
			return "";
		}

		String result = "";

		if (!json.isNull(key)) {
			try {
				result = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * A string such as "12" is converted to 12, while a value that cannot be converted is printed
	 * and gives 0.
	 */
	private static int optInt(JSONObject json, String key) {
		if (json == null) {
			return 0;
		}

		int result = 0;
		if (!json.isNull(key)) {
			try {
				result = json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Works like optInt but for long values; a failed conversion gives 0.
	 */
	private static long optLong(JSONObject json, String key) {
		if (json == null) {
			return 0;
		}

		long result = 0;
		if (!json.isNull(key)) {
			try {
				result = json.getLong(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

}
