/*
 * Immutable request carrying just one order id.
 */
package com.amap.api.col._3nst;

/** 查询乘客位置的请求 */
public class wd {
	final String orderId;

	public wd(String orderId) {
		this.orderId = orderId;
	}
}
