/*
 * Upload holder where a is overloaded: a(String) sets the order id and a(int) the order state,
 * while b sets the route id.
 */
package com.amap.api.col._3nst;

/** 乘客行前选中路线的上传 */
public class vq {
	String orderId;
	String routeId;
	int orderState;

	public vq() {
	}

	public void a(String orderId) {
		this.orderId = orderId;
	}

	public void b(String routeId) {
		this.routeId = routeId;
	}

	public void a(int orderState) {
		this.orderState = orderState;
	}
}
