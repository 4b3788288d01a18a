/*
 * Immutable carrier for one route message, created only inside this package; accessors b to e
 * return route id, message id, code and detail in that order.
 */
package com.amap.api.col._3nst;

/** 选路消息（20008）：路线ID、消息ID、错误码、说明 */
public class vf {
	private final String routeId;
	private final String messageId;
	private final int code;
	private final String detail;

	vf(String routeId, String messageId, int code, String detail) {
		this.routeId = routeId;
		this.messageId = messageId;
		this.code = code;
		this.detail = detail;
	}

	public String b() {
		return routeId;
	}

	public String c() {
		return messageId;
	}

	public int d() {
		return code;
	}

	public String e() {
		return detail;
	}
}
