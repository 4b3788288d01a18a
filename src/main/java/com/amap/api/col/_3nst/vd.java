/*
 * Builds the JSON text for a route or notification message; the four-argument overload passes a
 * null route id.
 */
package com.amap.api.col._3nst;

import org.json.JSONException;
import org.json.JSONObject;

/** 选路/通知消息的文本（JSON） */
public class vd {
	public static String a(String routeId, String messageId, int type, int errorCode, String errorDetail) {
		try {
			JSONObject message = new JSONObject();
			// putOpt skips null values, so a null routeId, messageId or detail leaves that key
			// out; a("m1", 2, 0, null) yields only messageId, type and code.
			message.putOpt("routeId", routeId);
			message.putOpt("messageId", messageId);
			message.put("type", type);
			message.put("code", errorCode);
			message.putOpt("detail", errorDetail);
			return message.toString();
		} catch (JSONException e) {
			// A JSON error yields "{}" rather than null.
			return "{}";
		}
	}

	public static String a(String messageId, int type, int errorCode, String errorDetail) {
		return a(null, messageId, type, errorCode, errorDetail);
	}
}
