/*
 * Query parameters fixed at construction, except userId, which stays null until a(String) is
 * called. The time-stamp strings and serviceTime are stored exactly as passed, with no parsing or
 * checks.
 */
package com.amap.api.col._3nst;

/** 乘客查询路线的请求 */
public class vs {
	final String orderId;
	final int orderType;
	final String routeTimeStamp;
	final String trafficTimeStamp;
	final long serviceTime;
	final boolean drawPassedTrace;
	final int orderState;
	String userId;

	public vs(String orderId, int orderType, String routeTimeStamp, String trafficTimeStamp, long serviceTime,
			boolean drawPassedTrace, int orderState) {
		this.orderId = orderId;
		this.orderType = orderType;
		this.routeTimeStamp = routeTimeStamp;
		this.trafficTimeStamp = trafficTimeStamp;
		this.serviceTime = serviceTime;
		this.drawPassedTrace = drawPassedTrace;
		this.orderState = orderState;
	}

	public void a(String userId) {
		this.userId = userId;
	}
}
